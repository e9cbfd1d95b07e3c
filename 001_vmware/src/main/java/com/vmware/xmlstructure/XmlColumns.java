/*
 * Binds a <column name="..."/> element, repeated inside XmlIndexes to list an index's columns; the
 * required name attribute maps to the public field.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "column")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlColumns {
	
	@XmlAttribute(name = "name", required = true)
	public String name;
	
}

/*
 * JAXB binds a <constraint> element to public fields: a required name attribute, an optional type
 * attribute and a required list of XmlColumns read from repeated <column> children.
 */
package com.vmware.xmlstructure;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Columns are direct <column> children with no wrapper, as in an index.
 */
@XmlRootElement(name = "constraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlConstraints {
	
	@XmlAttribute(name = "name", required = true)
	public String name;
	
	@XmlAttribute(name = "type")
	public String type;
	
	/**
	 * The element name is singular, so each <column> becomes one list entry.
	 */
	@XmlElement(name = "column", required = true)
	public List<XmlColumns> xmlColumns;
	
}

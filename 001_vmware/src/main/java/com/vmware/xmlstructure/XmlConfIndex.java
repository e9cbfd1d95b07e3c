/*
 * Binds an <index> element carrying required string attributes extra and missing on public fields;
 * XmlConfTable holds one per table entry.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "index")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlConfIndex {
	
	@XmlAttribute(name = "extra",  required = true)
	public String extra;
	
	@XmlAttribute(name = "missing",  required = true)	
	public String missing;
	
}

/*
 * JAXB maps a <trigger> element straight onto the two public fields; name is a required attribute
 * and type is optional, left null when absent.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A trigger with its name and type attributes.
 */
@XmlRootElement(name = "trigger")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlTriggers {
	
	@XmlAttribute(name = "name", required = true)
	public String name;
	
	@XmlAttribute(name = "type")
	public String type;
	
}

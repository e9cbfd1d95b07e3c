/*
 * Binds one <permission> element inside the DBobjects permissions wrapper; its name attribute is
 * optional and maps to a public field.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "permission")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlPermissions {
	
	@XmlAttribute(name = "name")
	public String name;
	
}

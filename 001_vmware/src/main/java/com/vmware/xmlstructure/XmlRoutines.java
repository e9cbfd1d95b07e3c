/*
 * Binds one <routine> element listed under the DBobjects routines wrapper, with an optional name
 * attribute on a public field.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "routine")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlRoutines {
	
	@XmlAttribute(name = "name")
	public String name;

}

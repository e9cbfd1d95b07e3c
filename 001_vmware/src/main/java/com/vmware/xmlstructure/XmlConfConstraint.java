/*
 * Binds a <constraint> element with required string attributes extra and missing, both mapped
 * straight to public fields; XmlConfTable holds one per table.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "constraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlConfConstraint {
	
	@XmlAttribute(name = "extra",  required = true)
	public String extra;
	
	@XmlAttribute(name = "missing",  required = true)	
	public String missing;
}

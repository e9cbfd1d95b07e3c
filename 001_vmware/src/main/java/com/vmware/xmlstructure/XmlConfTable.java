/*
 * Binds one <table> entry: an optional name attribute plus single required <index> and
 * <constraint> children, each holding extra and missing attribute strings for that table.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "table")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlConfTable {
	
	@XmlAttribute(name = "name")
	public String name;
	
	@XmlElement(name = "index", required = true)
	public XmlConfIndex xmlConfIndex;
	
	@XmlElement(name = "constraint", required = true)
	public XmlConfConstraint xmlConfConstraint;
	
}

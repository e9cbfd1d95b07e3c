/*
 * Root <tables> element whose <table> children, each an XmlConfTable, sit directly under it with
 * no wrapper and bind to the list in document order.
 */
package com.vmware.xmlstructure;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tables")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlConfObjects {
	
	@XmlElement(name = "table", required = true)
	public List<XmlConfTable> xmlConfTables;
	
}

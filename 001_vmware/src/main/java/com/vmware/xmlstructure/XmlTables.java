/*
 * Binds one <table> element: an optional name attribute and four lists (columns, constraints,
 * indexes and triggers), each written inside its own wrapper, such as <columns><column
 * .../></columns>. A null list leaves out its wrapper because nillable is false, while an empty
 * list writes an empty one. XmlDBobjects repeats this element inside its tables wrapper.
 */
package com.vmware.xmlstructure;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "table")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlTables {
	
	@XmlAttribute(name = "name")
	public String name;
	
	@XmlElementWrapper(name = "columns", required = true, nillable=false)
	@XmlElement(name = "column", required = true)
	public List<XmlTableColumns> xmlTableColumns;	
	
	@XmlElementWrapper(name = "constraints", required = true, nillable=false)
	@XmlElement(name = "constraint", required = true)
	public List<XmlConstraints> xmlConstraints;
	
	@XmlElementWrapper(name = "indexes", required = true, nillable=false)
	@XmlElement(name = "index", required = true)
	public List<XmlIndexes> xmlIndexes;
	
	@XmlElementWrapper(name = "triggers", required = true, nillable=false)
	@XmlElement(name = "trigger", required = true)
	public List<XmlTriggers> xmlTriggers;
	
}

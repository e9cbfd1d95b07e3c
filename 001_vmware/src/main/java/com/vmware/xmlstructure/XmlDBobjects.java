/*
 * Root <DBobjects> element. Four required attributes describe the whole set, and four lists are
 * each written inside a wrapper element, such as <tables><table .../></tables>; permissions, views
 * and routines are nested the same way.
 */
package com.vmware.xmlstructure;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DBobjects")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlDBobjects {
	
	@XmlAttribute(name = "version",  required = true)
	public String version;
	
	/**
	 * comp and schemaCount are primitive ints, so an unset value is written as 0 rather than left
	 * out.
	 */
	@XmlAttribute(name = "comp",  required = true)	
	public int comp;
	
	@XmlAttribute(name = "schemacount",  required = true)
	public int schemaCount;
	
	@XmlAttribute(name = "type",  required = true)
	public String type;
	
	/**
	 * With nillable=false, a null list produces no <permissions> wrapper at all, while an empty
	 * list produces an empty wrapper.
	 */
	@XmlElementWrapper(name = "permissions", required = true, nillable=false)
	@XmlElement(name = "permission", required = true)
	public List<XmlPermissions> xmlPermissions;
	
	@XmlElementWrapper(name = "tables", required = true, nillable=false)
	@XmlElement(name = "table", required = true)
	public List<XmlTables> xmlTables;
	
	@XmlElementWrapper(name = "views", required = true, nillable=false)
	@XmlElement(name = "view", required = true)
	public List<XmlViews> xmlViews;
	
	@XmlElementWrapper(name = "routines", required = true, nillable=false)
	@XmlElement(name = "routine", required = true)
	public List<XmlRoutines> xmlRoutines;
}

/*
 * Binds a table column as a <column> element with six required attributes. position is a primitive
 * int, so it is always written even when unset (as 0), while length, default and the rest are
 * strings.
 */
package com.vmware.xmlstructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "column")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlTableColumns {
	
	@XmlAttribute(name = "name", required = true)
	public String name;
	
	@XmlAttribute(name = "datatype", required = true)
	public String dataType;
	
	@XmlAttribute(name = "position", required = true)
	public int position;
	
	@XmlAttribute(name = "length", required = true)
	public String length;
	
	@XmlAttribute(name = "default", required = true)
	public String def;
	
	@XmlAttribute(name = "nullable", required = true)
	public String nullable;		
	
}

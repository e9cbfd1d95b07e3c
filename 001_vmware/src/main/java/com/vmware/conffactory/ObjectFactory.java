/*
 * JAXB registry for the configuration XML: parseConfXml builds its context from this package, and
 * JAXB uses these no-argument factory methods to find and create the five element classes.
 */
package com.vmware.conffactory;

import com.vmware.xmlstructure.XmlColumns;
import com.vmware.xmlstructure.XmlConfConstraint;
import com.vmware.xmlstructure.XmlConfIndex;
import com.vmware.xmlstructure.XmlConfObjects;
import com.vmware.xmlstructure.XmlConfTable;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

	public XmlConfObjects createXmlConfObjects()
	{
		return new XmlConfObjects();
	}

	public XmlConfTable createXmlConfTable()
	{
		return new XmlConfTable();
	}

	public XmlConfConstraint createXmlConfConstraint()
	{
		return new XmlConfConstraint();
	}

	public XmlConfIndex createXmlConfIndex()
	{
		return new XmlConfIndex();
	}

	public XmlColumns createXmlColumns()
	{
		return new XmlColumns();
	}

}

/*
 * Registers JAXB factory methods for the xmlstructure mapping types. Each create method takes no
 * arguments and returns a new instance from its no-argument constructor, with the public fields
 * left unset: lists stay null and ints stay zero until the caller fills them. The registry keeps
 * no state of its own.
 */
package com.vmware.signaturefactory;

import com.vmware.xmlstructure.XmlConstraints;
import com.vmware.xmlstructure.XmlDBobjects;
import com.vmware.xmlstructure.XmlIndexes;
import com.vmware.xmlstructure.XmlRoutines;
import com.vmware.xmlstructure.XmlTableColumns;
import com.vmware.xmlstructure.XmlTables;
import com.vmware.xmlstructure.XmlTriggers;
import com.vmware.xmlstructure.XmlViews;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public XmlTables createXmlTable() {
		return new XmlTables();
	}
	
	public XmlTableColumns createXmlTableColumn() {
		return new XmlTableColumns();
	}
	
	public XmlIndexes createXmlIndex() {
		return new XmlIndexes();
	}
	
	public XmlConstraints createXmlConstraint() {
		return new XmlConstraints();
	}
	
	public XmlTriggers createXmlTrigger() {
		return new XmlTriggers();
	}
	
	public XmlDBobjects createXmlDBobjects() {
		return new XmlDBobjects();
	}
	
	public XmlViews createXmlViews() {
		return new XmlViews();
	}

	public XmlRoutines createXmlRoutines() {
		return new XmlRoutines();
	}

}

/*
 * Maps the application-config XML element, keeping its child elements as unparsed DOM Elements.
 */
package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;

/**
 * Field access makes JAXB bind the fields directly, so unmarshalling needs no setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "application-config")
public class XmlApplicationConfig {

    /**
     * Collects every child element, whatever its name, in document order.
     */
    @XmlAnyElement
    protected List<Element> command;

    /**
     * API for retrieving list of commands from xml.
     * 
     * @return List of commands.
     */
    public List<Element> getCommands() {
        // Returns the field as is, with no lazy empty list as in XmlDatabase, so this can be null
        // if the field was never filled.
        return command;
    }
}

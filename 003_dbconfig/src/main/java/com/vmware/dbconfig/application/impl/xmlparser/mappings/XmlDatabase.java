package com.vmware.dbconfig.application.impl.xmlparser.mappings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;

/**
 * Object mapper between application and xml representation of the <B>database</B> type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "database")
public class XmlDatabase {

    /**
     * Optional attribute, so this is null when the XML omits versionProvider.
     */
    @XmlAttribute(name = "versionProvider")
    protected String versionProvider;

    /**
     * Collects any child element not matched by another mapping here, which means anything other
     * than <install-bundle>, as raw DOM Elements.
     */
    @XmlAnyElement
    protected List<Element> supportedVersion;

    /**
     * Each repeated <install-bundle> child becomes one entry, in document order.
     */
    @XmlElement(name = "install-bundle", required = true)
    protected List<XmlInstallBundle> xmlInstallBundle;

    /**
     * With no name given, the XML attribute name is the field name, vendor.
     */
    @XmlAttribute(required = true)
    protected String vendor;

    /**
     * Getter method to retrieve versionProvider.
     * 
     * @return versionProvider.
     */
    public String getVersionProvider() {
        return versionProvider;
    }

    /**
     * Getter method to return supported version list specified in xml.
     * 
     * @return List of supported versions.
     */
    public List<Element> getSupportedVersion() {
        // Created on first call so callers never see null. The returned list is the live field, so
        // changes to it change this object.
        if (supportedVersion == null) {
            supportedVersion = new ArrayList<Element>();
        }
        return this.supportedVersion;
    }

    /**
     * Getter method to return install bundle. List.
     * 
     * @return list of XmlInstallBundle.
     */
    public List<XmlInstallBundle> getInstallBundle() {
        // Same lazy creation and live-list rule as getSupportedVersion.
        if (xmlInstallBundle == null) {
            xmlInstallBundle = new ArrayList<XmlInstallBundle>();
        }
        return this.xmlInstallBundle;
    }

    /**
     * 
     * @return vendor.
     */
    public String getVendor() {
        return vendor;
    }

}

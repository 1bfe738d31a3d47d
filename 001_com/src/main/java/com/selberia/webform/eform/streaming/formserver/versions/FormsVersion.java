/*
 * Reads a forms version XML file with JAXB into this object. The object holds the file's version
 * and modified attributes and a map of EDOC entries built by EdocMapAdapter. Callers load the file
 * with load, then look up entries by form code with getEdocVersion.
 */
package com.selberia.webform.eform.streaming.formserver.versions;

import java.io.File;
import java.util.HashMap;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "forms")
@XmlAccessorType(XmlAccessType.FIELD)
public class FormsVersion {
	@XmlAttribute
	private double version;
	
	@XmlAttribute
	private String modified;
	
	/**
	 * Each EDOC element passes through the adapter, which adds it to a map keyed by its number, so
	 * lookups here go by that number.
	 */
	@XmlJavaTypeAdapter(EdocMapAdapter.class)
	@XmlElement(name="EDOC")	private HashMap<String, EdocVersion> edocVersionMap;

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public HashMap<String, EdocVersion> getEdocVersionMap() {
		return edocVersionMap;
	}

	public void setEdocVersionMap(HashMap<String, EdocVersion> edocVersionMap) {
		this.edocVersionMap = edocVersionMap;
	}
	
	/**
	 * Returns null both when no EDOC element was read, which leaves the map null, and when the
	 * code is absent.
	 */
	public EdocVersion getEdocVersion(String formCode) {
		if(edocVersionMap != null && edocVersionMap.containsKey(formCode)) {
			return edocVersionMap.get(formCode);
		}
		return null;
	}

	@Override
	public String toString() {
		return "FormsVersion [version=" + version + ", modified=" + modified + ", edocVersionMap=" + edocVersionMap + "]";
	}
	
	public static FormsVersion load(File versionXml) {
		FormsVersion formVersion = JAXB.unmarshal(versionXml, FormsVersion.class);
		return formVersion;
	}
	
	/**
	 * This is a command-line check that parses the file named in the first argument and prints the
	 * result.
	 */
	public static void main(String[] args) {
		File xmlFile = new File(args[0]);
		FormsVersion formVersion = JAXB.unmarshal(xmlFile, FormsVersion.class);
		System.out.println(formVersion);
	}
}

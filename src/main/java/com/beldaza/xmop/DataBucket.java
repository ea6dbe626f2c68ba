/*
 * Reads an object's XML description into plain arrays of property names, declared vartypes and
 * decoded values, without creating an instance of the root class. load parses the stream, gathers
 * the property elements of every interfaceDef under the root, and decodes each one's first child
 * through an XMOPFactory that shares this bucket's handle table.
 */
package com.beldaza.xmop;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.Stderr;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataBucket
{
	/**
	 * Handle table given to the factory in load, so oref back references inside property values
	 * resolve to one instance; load clears it first.
	 */
	objectHandle m_hashObj = new objectHandle();
	String className;
	String interfaceName;
	/**
	 * properties, values and ids are parallel arrays indexed by position in the collected property
	 * list.
	 */
	String [] properties;
	Variant [] values;
	int [] ids;

	public DataBucket()
	{
	}

	public void load(InputStream  stm)
		throws
		InvocationTargetException,
		IllegalAccessException,IllegalArgumentException,InstantiationException {
		m_hashObj.clear();
		Stderr err = new Stderr("JABR.XMOP");
		Parser parser = new Parser("JABR.XMOP", err, err);
		parser.setWarningNoXMLDecl(false);
		Document doc = parser.readStream(stm);
		Element elem = doc.getDocumentElement();

		//The root objectDef names the class, which is not created; its interfaceDef holds the properties.
		className = elem.getAttribute("name");
		// Stays empty when the root has no interfaceDef; with several, the last one's name wins.
		interfaceName = "";
		Vector props = new Vector();
		Vector itfs = XMOPFactory.getChildElements(elem, "interfaceDef");
		for (int i = 0; i < itfs.size(); i++) {
			Element itf = (Element) itfs.elementAt(i);
			interfaceName = itf.getAttribute("name");
			props.addAll(XMOPFactory.getChildElements(itf, "property"));
		}
		int nProps = props.size();
		properties = new String[nProps];
		values = new Variant[nProps];
		ids = new int[nProps];
		XMOPFactory factory = new XMOPFactory();
		factory.m_hashObj = m_hashObj;
		try {
			for (int i = 0; i < nProps; i++) {
				Element prop = (Element) props.elementAt(i);
				properties[i] = prop.getAttribute("name");
				// ids holds the vartype named by the declared type attribute, which may differ
				// from the tag of the value element that decodes values[i].
				ids[i] = XMOPFactory.getVartypeFromTagName(prop.getAttribute("type").toLowerCase());
				Vector vals = XMOPFactory.getChildElements(prop, null);
				// A property with no child element leaves its values slot null.
				if (vals.size() > 0)
					values[i] = factory.getVariant((Element) vals.elementAt(0));
			}
		} catch ( ClassNotFoundException e ) {
			// Checked failures from the factory are surfaced as IllegalArgumentException without
			// the cause.
			throw new IllegalArgumentException();
		}
	}

	public String toString(){
		// properties is null until load has run.
		if (properties == null)
			return(super.toString());
		StringBuffer buf = new StringBuffer(className).append(" (").append(interfaceName).append(")");
		for (int i = 0; i < properties.length; i++)
			buf.append("\n\t").append(properties[i]).append(" = ").append(values[i]);
		return(buf.toString());
	}
}

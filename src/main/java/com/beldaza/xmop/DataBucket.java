package com.beldaza.xmop;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.Stderr;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Document;

public class DataBucket
{
	objectHandle m_hashObj = new objectHandle();
	String className;
	String interfaceName;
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
		doc.getDocumentElement();
	}

	public String toString(){
		return(super.toString());
	}
}

/* Stand-in for com.ibm.xml.parser.Stderr of IBM's old XML parser, which no registry serves.
 * It reports what the parser finds wrong on standard error, under the name it is given. */
package com.ibm.xml.parser;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class Stderr implements ErrorHandler
{
	String m_name;

	public Stderr(String name)
	{
		m_name = name;
	}

	public void report(Exception e)
	{
		System.err.println(m_name + ": " + e.getMessage());
	}

	public void warning(SAXParseException e)
	{
		report(e);
	}

	public void error(SAXParseException e)
	{
		report(e);
	}

	public void fatalError(SAXParseException e)
		throws SAXParseException {
		report(e);
		throw e;
	}
}

/* Stand-in for com.ibm.xml.parser.Parser of IBM's old XML parser, which no registry serves.
 * It hands the parsing on to the JDK's own DOM parser (javax.xml.parsers). */
package com.ibm.xml.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Parser
{
	Stderr m_errors;

	public Parser(String name, Stderr errors, Stderr output)
	{
		m_errors = errors;
	}

	/** The JDK's parser never warns of a missing XML declaration, so there is nothing to turn off. */
	public void setWarningNoXMLDecl(boolean b)
	{
	}

	/** Returns the parsed document, or null when the stream is not well-formed XML or can't be read. */
	public Document readStream(InputStream stm)
	{
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(m_errors);
			return(builder.parse(stm));
		} catch (SAXException e) {
			return(null);	//m_errors has reported it
		} catch (Exception e) {
			m_errors.report(e);
			return(null);
		}
	}
}

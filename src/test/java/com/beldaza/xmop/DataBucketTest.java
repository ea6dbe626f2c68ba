/*
 * Checks that DataBucket.load fills its class name, interface name, property names, vartype ids
 * and values, both from Save's output and from a hand-written document. It also checks how
 * toString lays these out.
 */
package com.beldaza.xmop;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DataBucketTest
{
	public static class Point
	{
		public int x = 3;
		public String name = "p";
		public String none;
	}

	@Test
	public void loadKeepsWhatSaveWrote() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMOPFactory().Save(new Point(), out);
		DataBucket bucket = new DataBucket();
		bucket.load(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(Point.class.getName(), bucket.className);
		assertEquals("", bucket.interfaceName);
		assertArrayEquals(new String [] { "x", "name", "none" }, bucket.properties);
		// Ids are vartypes: 3 for the int field and 8 for both strings, so the null string keeps
		// its type while its value slot stays null.
		assertArrayEquals(new int [] { 3, 8, 8 }, bucket.ids);
		assertEquals(new Integer(3), bucket.values[0].value);
		assertEquals("p", bucket.values[1].value);
		assertNull(bucket.values[2]);
		assertEquals(Point.class.getName() + " ()\n\tx = 3\n\tname = p\n\tnone = null", bucket.toString());
	}

	@Test
	public void loadReadsNamedInterface() throws Exception
	{
		DataBucket bucket = new DataBucket();
		bucket.load(new ByteArrayInputStream(("<objectDef name=\"some.Thing\" oref=\"0\">\n <interfaceDef name=\"some.IThing\">\n"
			+ "  <property name=\"size\" type=\"r8\">\n   <r8>2.5</r8>\n  </property>\n </interfaceDef>\n</objectDef>").getBytes("UTF-8")));
		// A named interfaceDef shows in parentheses after the class name, and each property
		// follows on its own tab-indented line.
		assertEquals("some.Thing (some.IThing)\n\tsize = 2.5", bucket.toString());
		assertArrayEquals(new int [] { 5 }, bucket.ids);
	}
}

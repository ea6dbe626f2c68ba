/*
 * Exercises XMOPFactory's Describe, Load and Save, and the objectHandle table, on two classes that
 * refer to each other. Parent holds one field per primitive kind plus strings, a date, arrays, a
 * Variant and two Child references. A single save-then-load round trip therefore covers
 * primitives, strings, dates, arrays, and shared and cyclic references. Hand-written documents
 * test method calls, argument coercion and rejected input.
 */
package com.beldaza.xmop;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class XMOPFactoryTest
{
	public static class Child
	{
		public String label;
		public Parent parent;
		public char mark;	//'\0', which Save must leave out
	}

	public static class Parent
	{
		public int i;
		public short sh;
		public long l;
		public float f;
		public double d;
		public boolean b;
		public char c;
		public byte by;
		public String s;
		public String none = "kept";
		public Date date;
		public int [] ints;
		public String [] strs;
		public Child first;
		public Child second;
		public Variant any;
		public double total;

		/**
		 * Load calls this from method elements, and adding into total lets a test see each call
		 * and its converted arguments.
		 */
		public void add(double x, int n)
		{
			total += x * n;
		}

		public void adopt(Object child)
		{
			first = (Child) child;
		}
	}

	static Object load(String xml) throws Exception
	{
		return(new XMOPFactory().Load(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void describeListsFieldsMethodsAndParamsAndEachClassOnce() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMOPFactory().Describe(Parent.class, out);
		String xml = out.toString("UTF-8");
		String child = Child.class.getName();
		assertTrue(xml.startsWith("<objectDef name=\"" + Parent.class.getName() + "\"><interfaceDef name="));
		assertTrue(xml.contains("<property name=\"by\" type=\"byte\"></property>"));
		assertTrue(xml.contains("<property name=\"ints\" type=\"array\"></property>"));
		assertTrue(xml.contains("<property name=\"any\" type=\"anytype\"></property>"));
		assertTrue(xml.contains("<method name=\"add\" type=\"void\"><param type=\"r8\"></param><param type=\"i4\"></param></method>"));
		String described = "<interfaceDef name=\"" + child + "\">";
		assertTrue(xml.contains(described + "<property name=\"label\" type=\"string\"></property>"));
		// Child is described in full once even though two fields refer to it; the later field gets
		// an objectDef with an empty interfaceDef.
		assertEquals(xml.indexOf(described), xml.lastIndexOf(described));
		assertTrue(xml.contains("<property name=\"second\" type=\"object\"><objectDef name=\"" + child + "\"><interfaceDef name=\"" + child + "\"/></objectDef>"));
	}

	@Test
	public void loadSetsPropertiesAndCallsMethodsWithCoercedArguments() throws Exception
	{
		// Each add argument is coerced to its declared type. The i4 2 becomes r8 and "7" becomes
		// i4, giving 14; then "0.5" with r8 2 as i4 gives 1, so total is 15.
		Parent p = (Parent) load("<objectDef name=\"" + Parent.class.getName() + "\" oref=\"0\">\n"
			+ " <interfaceDef>\n"
			+ "  <property name=\"s\" type=\"string\">\n   <string>hi</string>\n  </property>\n"
			+ "  <method name=\"add\"><params type=\"r8\"><i4>2</i4></params><params type=\"i4\"><string>7</string></params></method>\n"
			+ "  <method name=\"add\"><params type=\"r8\"><string>0.5</string></params><params type=\"i4\"><r8>2</r8></params></method>\n"
			+ "  <property name=\"i\" type=\"uint\"><uint>9</uint></property><property name=\"second\" type=\"object\"><object name=\"" + Child.class.getName() + "\" oref=\"2\"/></property>\n"
			+ "  <method name=\"adopt\"><params type=\"object\"><objectDef name=\"" + Child.class.getName() + "\" oref=\"1\"><interfaceDef><property name=\"label\" type=\"string\"><string>kid</string></property>"
			+ "<method name=\"equals\"><params type=\"object\"><objectDef name=\"" + Parent.class.getName() + "\" oref=\"0\"/></params></method></interfaceDef></objectDef></params></method>\n"
			+ " </interfaceDef>\n</objectDef>");
		assertEquals("hi", p.s);
		assertEquals(15.0, p.total, 0);
		// The uint value 9 is stored into the int field i.
		assertEquals(9, p.i);
		assertNotNull(p.second);
		// The nested equals call passes oref 0, the Parent still being loaded, to Child's
		// inherited equals; only the label set beside it is asserted.
		assertEquals("kid", p.first.label);
	}

	@Test
	public void loadRejectsBadDocuments() throws Exception
	{
		String name = Parent.class.getName();
		// Each bad document throws its own exception: a non-object root and an unknown property
		// give IllegalArgumentException, and an unloadable class gives ClassNotFoundException.
		try {
			load("<i4>1</i4>");
			fail("root that is not an object");
		} catch (IllegalArgumentException e) {
		}
		try {
			load("<objectDef name=\"" + name + "\" oref=\"0\"><interfaceDef><property name=\"nofield\" type=\"i4\"><i4>1</i4></property></interfaceDef></objectDef>");
			fail("property naming no field");
		} catch (IllegalArgumentException e) {
		}
		try {
			load("<objectDef name=\"com.beldaza.xmop.NoSuchClass\" oref=\"0\"/>");
			fail("class that does not exist");
		} catch (ClassNotFoundException e) {
		}
	}

	@Test
	public void loadReadsBackWhatSaveWrites() throws Exception
	{
		Parent p = new Parent();
		// The values exceed narrower ranges (300 for a short, 2^40 for a long), so a narrowing
		// conversion would change them.
		p.i = -7; p.sh = 300; p.l = 1L << 40; p.f = 1.5f; p.d = 2.25; p.b = true; p.c = '&'; p.by = -3;
		// Markup characters, both quote kinds and a non-ASCII letter check that escaping and
		// encoding survive the round trip.
		p.s = "<a> & 'b' \"c\" \u00e9";
		// A null field does not load back as null; the loaded object keeps its initializer value
		// "kept".
		p.none = null;
		p.date = new Date(1700000000000L);
		p.ints = new int [0];
		p.strs = new String [] { "", "y" };
		p.any = new Variant();
		p.any.vt = 3;
		p.any.value = new Integer(5);
		p.first = new Child();
		p.first.label = "kid";
		// first and second share one Child whose parent points back to p, a cycle that must load
		// as the same instances.
		p.first.parent = p;
		p.second = p.first;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMOPFactory factory = new XMOPFactory();
		factory.Save(p, out);
		Parent q = (Parent) factory.Load(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(-7, q.i);
		assertEquals(300, q.sh);
		assertEquals(1L << 40, q.l);
		assertEquals(1.5f, q.f, 0);
		assertEquals(2.25, q.d, 0);
		assertTrue(q.b);
		assertEquals('&', q.c);
		assertEquals(-3, q.by);
		assertEquals(p.s, q.s);
		assertEquals("kept", q.none);
		assertEquals(p.date, q.date);
		assertArrayEquals(p.ints, q.ints);
		assertArrayEquals(p.strs, q.strs);
		assertEquals(p.any.value, q.any.value);
		assertEquals("kid", q.first.label);
		assertSame(q.first, q.second);
		assertSame(q, q.first.parent);
	}

	@Test
	public void addObjectSkipsAnExplicitHandle()
	{
		// After the explicit handle 1, the next automatic handle is 2, so here addObject skips the
		// number already taken.
		objectHandle handles = new objectHandle();
		handles.addObject(new Integer(1), "a");
		assertEquals(new Integer(2), handles.addObject("b"));
		assertEquals("a", handles.getObject(new Integer(1)));
	}

	@Test
	public void loadReadsAnytypeIntoVariant() throws Exception
	{
		// anytype wraps a typed element, and the i4 inside sets the Variant's vt to 3 with an
		// Integer value.
		Parent p = (Parent) load("<objectDef name=\"" + Parent.class.getName() + "\" oref=\"0\"><interfaceDef>"
			+ "<property name=\"any\" type=\"anytype\"><anytype><i4>5</i4></anytype></property></interfaceDef></objectDef>");
		assertEquals(3, p.any.vt);
		assertEquals(new Integer(5), p.any.value);
	}
}

/*
 * Converts Java objects to and from an XML form and outlines classes' public shape. Save walks an
 * object's public fields, writing objectDef, interfaceDef and property elements with per-object
 * oref handles from m_hashObj, and SaveVariant and SaveVarArray encode each value under its
 * vartype tag. Load parses a stream and getObject rebuilds objects through the same kind of handle
 * table, so a repeated oref yields one instance; each interfaceDef is then applied by dispatching
 * property children to putProperty and method children to invoke, both decoding values with
 * getVariant. Describe writes a class outline. The static tag-to-vartype table is filled once,
 * lazily, by SetupHash. Save, Load and Describe with a stream each clear m_hashObj first, so
 * handles are scoped to one call.
 */
package com.beldaza.xmop;

import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.Stderr;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMOPFactory {

	/**
	 * Maps objects to Integer handles in Save and getObject, and records visited classes in
	 * DescribeInterface; it uses Hashtable keys, so objects equal by equals share one handle.
	 */
	protected objectHandle m_hashObj = new objectHandle();
	protected static Hashtable m_types;
	/**
	 * Volatile so a thread that sees it true also sees the filled m_types.
	 */
	protected static volatile boolean m_bSetup;

	public void Describe(Class cls, OutputStream stm)
		throws SecurityException,IllegalAccessException {
		m_hashObj.clear();
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(stm, StandardCharsets.UTF_8)));
		// Nested class descriptions recurse through the PrintWriter overloads, which leave the
		// handle table alone, so every class is expanded at most once per call.
		Describe(cls, out);
		out.flush();
	}

	public void Describe(Class cls, PrintWriter out) {

		out.write("<objectDef name=\"");
		out.write(cls.getName());
		out.write("\">");

		DescribeInterface(cls, out);
		out.write("</objectDef>");
	}

	public void Describe(Field field, PrintWriter out) {
		out.write("<property name=\"");
		out.write(field.getName());

		Class propClass = field.getType();
		int vt = Variant.getVartypeFromClass(propClass);
		String typ = VartypeToTagName(vt);
		out.write("\" type=\"");
		out.write(typ);
		out.write("\">");

		// Vartype 13, which VartypeToTagName names object, expands the field's class inline; other
		// types get only the type attribute.
		if (vt == 13)
			Describe(propClass, out);

		out.write("</property>");
	}

	public void Describe(Method method, PrintWriter out) {
		out.write("<method name=\"");
		out.write(method.getName());
		out.write("\" type=\"");

		Class retClass = method.getReturnType();
		int vt = Variant.getVartypeFromClass(retClass);
		String typ = VartypeToTagName(vt);
		out.write(typ);
		out.write("\">");

		Class[] params = method.getParameterTypes();
		// Each parameter type is described in declaration order; the return type appears only as
		// the type attribute.
		for (int i = 0; i < params.length; i++ )
			DescribeParam(params[i], out);
		out.write("</method>");
	}

	public void DescribeInterface(Class cls, PrintWriter out) {

		// A class already seen in this call, for example one that refers to itself through a
		// field, is written as an empty self-closing interfaceDef so the output stays finite.
		if (!m_hashObj.contains(cls)) {
			m_hashObj.addObject(cls);  //Avoid infinite recursion

			out.write("<interfaceDef name=\"");
			out.write(cls.getName());
			out.write("\">");

			Class interfaces[] = cls.getInterfaces();
			// Superinterfaces are nested inside this class's interfaceDef before its own members;
			// superclasses are not walked, since only declared fields and methods are read.
			for (int i = 0; i < interfaces.length; i++)
				DescribeInterface(interfaces[i], out);
			Field[] fields = cls.getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field fld = fields[j];
				// Only fields with none of these modifiers are written, that is public or
				// package-private instance fields that are not final or transient.
				if (0 == (fld.getModifiers() & (Modifier.TRANSIENT | Modifier.STATIC | Modifier.FINAL | Modifier.PROTECTED | Modifier.PRIVATE)))
					Describe(fld, out);
			}
			Method[] meths = cls.getDeclaredMethods();
			for (int k = 0; k < meths.length; k++) {
				Method meth = meths[k];
				// Methods that are not static, protected or private are written, so
				// package-private ones are included.
				if (0 == (meth.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT | Modifier.PROTECTED | Modifier.PRIVATE)))
					Describe(meth, out);
			}

			out.write("</interfaceDef>");
		} else {
			out.write("<interfaceDef name=\"");
			out.write(cls.getName());
			out.write("\"/>");
		}
	}

	public void DescribeParam(Class param, PrintWriter out) {
		out.write("<param type=\"");

		int vt = Variant.getVartypeFromClass(param);
		String typ = VartypeToTagName(vt);
		out.write(typ);
		out.write("\">");

		if (vt == 13)
			Describe(param, out);

		out.write("</param>");

	}
/** escapeXML
	 *  Utility method to escape the following characters
	 * < -> &lt;
	 * > -> &gt;
	 * &	-> &amp;
	 * ' -> &apos;
	 * " -> &quot;
	 *
	*/
	public static String escapeXML(String s)
	{
		//count characters required
		int len = s.length();
		// The first pass sizes the buffer exactly: for "a<b" it counts 1 + 4 + 1 = 6, the length
		// of "a&lt;b".
		int nChars = 0;

		for (int i=0;i<len;i++)
		{
			switch (s.charAt(i))
			{
				case '<':
					nChars += 4;
					break;
				case '>':
					nChars += 4;
					break;
				case '&':
					nChars += 5;
					break;
				case '\'':
					nChars += 6;
					break;
				case '"':
					nChars += 6;
					break;
				default:
					nChars++;
					break;
			}

		}
		StringBuffer buf = new StringBuffer(nChars);

		for (int i=0;i<len;i++)
		{
			switch (s.charAt(i))
			{
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '&':
					buf.append("&amp;");
					break;
				case '\'':
					buf.append("&apos;");
					break;
				case '"':
					buf.append("&quot;");
					break;
				default:
					buf.append(s.charAt(i));
					break;
			}
		}
		return(buf.toString());
	}
/** getJavaCanconicalVartype returns the vartype that java can deal with most sanely on the given vartype. */
	public static int getJavaCanconicalVartype(int vt)
	{
		// Maps each vartype to one Java has a primitive for, using the SetupHash codes: ui2 (18)
		// to i2 (2); ui4 (19), int (22) and uint (23) to i4 (3); ui8 (21) to i8 (20); disp (9) to
		// object (13). Any other code comes back unchanged.
		switch (vt) {
		case 18:
			return(2);
		case 19:
			return(3);
		case 22:
		case 23:
			return(3);
		case 21:
			return(20);
		case 9:
			return(13);
		default:
			return(vt);
		}
	}

	public Object getObject(Element elem)
		throws
		IllegalArgumentException,
		InvocationTargetException,
		IllegalAccessException,
		ClassNotFoundException,
		InstantiationException {

		// Tag names are compared ignoring case, so objectDef, object and disp elements are all
		// accepted as object definitions.
		String tag = elem.getTagName();

		if (tag.equalsIgnoreCase("objectDef") || tag.equalsIgnoreCase("object") || tag.equalsIgnoreCase("disp")) {
			// The oref attribute must parse as an integer; a missing or non-numeric value makes
			// the Integer constructor throw NumberFormatException.
			Integer iHandle = new Integer(elem.getAttribute("oref"));
			//Step 1: See if we've already instantiated the object. If we have, return it.
			if (m_hashObj.containsHandle(iHandle))
				return m_hashObj.getObject(iHandle);

			//Step 2: Didn't find it so create it and populate it and return it.
			String szobjectClass = elem.getAttribute("name");
			Class theObjectClass = Class.forName(szobjectClass);
			// The named class must be loadable and have an accessible no-argument constructor;
			// fields and methods are then applied from the XML rather than through a constructor.
			Object result = theObjectClass.newInstance();
			m_hashObj.addObject(iHandle, result);	//Before the interfaces, so back references find it

			Vector itfs = getChildElements(elem, "interfaceDef");
			int nItfs = itfs.size();
			for( int i = 0; i < nItfs; ++i) {
				Element itf = (Element)itfs.elementAt(i);
				Load(result, itf);
			}
			return result;
		}
		throw new IllegalArgumentException();
	}

	//The child elements of elem with the given tag name (any tag when it is null). Unlike
	//getElementsByTagName it does not descend into the nested objects.
	public static Vector getChildElements(Element elem, String tag) {
		Vector elems = new Vector();
		NodeList children = elem.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node cur = children.item(i);
			// Only direct children are examined and the tag test ignores case, so nested
			// properties of inner objects are not picked up.
			if (cur.getNodeType() == Node.ELEMENT_NODE && (tag == null || ((Element) cur).getTagName().equalsIgnoreCase(tag)))
				elems.addElement(cur);
		}
		return(elems);
	}

	//Retrieve an array variant from the element. If all entries have the same tag name
	//the array holds their plain values, otherwise it holds the variants.
	public Variant getVarArray(Element elem)
		throws
		IllegalArgumentException,
		InvocationTargetException,
		IllegalAccessException,
		ClassNotFoundException,
		InstantiationException {

		//Step 1: Scan the contents of the array and see what kind of objects we have.
		NodeList children = elem.getChildNodes();
		// The first pass counts the element children, decodes only the first one, and checks
		// whether every later tag matches it exactly; this test is case-sensitive, unlike the tag
		// tests elsewhere.
		int n = children.getLength();
		int nElem = 0;
		boolean bsame = true;
		Variant varFirst = null;
		String szFirst = null;

		for (int i=0; i<n; i++ ) {
			Node cur = children.item(i);
			if ( cur.getNodeType() == Node.ELEMENT_NODE) {
				nElem++;
				Element curel = (Element) cur;
				if (nElem == 1) {
					szFirst = curel.getTagName();
					varFirst = getVariant(curel);
				} else {
					if (!curel.getTagName().equals(szFirst))
						bsame = false;
				}
			}
		}
		if (nElem == 0) {	//An empty array takes its element type from the type attribute
			Variant varRet = new Variant();
			varRet.vt = getVartypeFromTagName(elem.getAttribute("type").toLowerCase());
			// The empty array takes the Java class of the type attribute's vartype, so
			// SaveVarArray's type attribute lets an empty array round-trip with its element type.
			varRet.value = Array.newInstance(Variant.getClassFromVartype(varRet.vt), 0);
			varRet.vt |= 0x2000;
			return(varRet);
		}
		if (varFirst.value == null)
			throw new IllegalArgumentException();
		Class clsArray;
		// With matching tags the array holds plain values, so two i4 children (vartype 3) build an
		// array of the class for vartype 3 with vt 0x2000 | 3; mixed i4 and string children build
		// an array of the vartype 12 class holding whole Variants.
		if ( bsame ) {
			clsArray = Variant.getClassFromVartype(varFirst.vt);
		} else {
			clsArray = Variant.getClassFromVartype(12);
		}
		Object arr = Array.newInstance(clsArray, nElem);

		nElem=0;
		// The first element is stored from the first pass, and the loop below skips it through the
		// nElem > 0 check so it is not decoded twice.
		Array.set(arr, 0, bsame?varFirst.value:varFirst);
		for (int i=0; i<n; i++ ) {
			Node cur = children.item(i);
			if ( cur.getNodeType() == Node.ELEMENT_NODE) {
				if (nElem > 0) {
					Variant varCur = getVariant((Element) cur);
					Array.set(arr, nElem, bsame?varCur.value:varCur);
				}
				nElem++;
			}
		}
		Variant varRet = new Variant();
		varRet.vt = 0x2000 | (bsame ? varFirst.vt : 12);
		varRet.value = arr;
		return(varRet);
	}

	public Variant getVariant(Element elem)
		throws
		IllegalArgumentException,
		InvocationTargetException,
		IllegalAccessException,
		ClassNotFoundException,
		InstantiationException {

		Variant var = new Variant();
		// The tag name alone picks the decoding; any type attribute on the element is ignored
		// here.
		String type = elem.getTagName();

		if (type.equalsIgnoreCase("array") ) {
			var = getVarArray( elem);
			return(var);
		}
		//Deal with the IDispatch and the Iunknown types.
		if (type.equalsIgnoreCase("object") || type.equalsIgnoreCase("objectDef")) {
			var.vt = 13;
			var.value = getObject(elem);
			return(var);
		}
		if (type.equalsIgnoreCase("disp") ) {
			var.vt = 9;
			var.value = getObject(elem);
			return(var);
		}

		if (type.equalsIgnoreCase("anytype")) {
			var.vt = 12;
			NodeList nodes = elem.getChildNodes();
			// Only the first element child of an anytype is decoded; the result is a Variant
			// nested inside the outer Variant.
			for (int i=0; i<nodes.getLength(); i++) {
				Node cur = nodes.item(i);
				if (cur.getNodeType()== Node.ELEMENT_NODE) {
					var.value =  getVariant((Element)cur);
					break;
				}
			}
			return(var);
		}

		NodeList children = elem.getChildNodes();
		String value = null;
		int nChildren = children.getLength();
		boolean bFound = false;
		// Only the first text node is used, so text split by a comment or other node is cut at the
		// first piece.
		for (int i=0; i < nChildren && !bFound; i++ ) {
			Node cur = children.item(i);
			if ( cur.getNodeType() == Node.TEXT_NODE) {
				bFound = true;
				value = cur.getNodeValue();
			}
		}
		if (value == null && type.equalsIgnoreCase("string"))
			value = "";	//An empty string has no text node
		if (value == null)
			throw new IllegalArgumentException();

		var.vt = getVartypeFromTagName(type);
		switch ( var.vt )
		{
		case 2:
			// Number parsing goes through the wrapper constructors, so malformed text throws
			// NumberFormatException, a subclass of IllegalArgumentException.
			var.value = new Short(value);
			break;
		case 3:
		case 22:
		// Unsigned and plain int codes are all held as Integer; the unsigned tags get no extra
		// range handling here.
		case 19:
		case 18:
		case 23:
			var.value = new Integer(value);
			break;
		case 4:
			var.value = new Float(value);
			break;
		case 5:
			var.value = new Double(value);
			break;
		case 20:
		case 21:
			var.value = new Long(value);
			break;
		case 11:
			var.value = new Boolean(value);
			break;
		case 8:
			var.value = value;
			break;
		case 16:
			// A char element keeps only the first character of its text.
			var.value = new Character(value.charAt(0));
			break;
		case 17:
			var.value = new Byte(value);
			break;
		case 7:
		{
			try {
				// Uses the default locale's date-time format, the same one SaveVariant writes, so
				// dates round-trip only between runs with matching locale settings.
				var.value = DateFormat.getDateTimeInstance().parse(value);
			} catch( ParseException e) {
				throw new IllegalArgumentException();
			}
			break;
		}
		default:
			break;
		}
		return(var);
	}
/** getVartypeFromTagName
 * Returns the vartype from a tag name
 * Note this function is case sensitive - call toLowerCase before calling this method
 */
	public static int getVartypeFromTagName(String tag)
		throws IllegalArgumentException {

		// Unsynchronized fast path; SetupHash rechecks under its lock so the table is built once
		// even if several threads arrive together.
		if (!m_bSetup)
			SetupHash();

		return( ((Integer) m_types.get(tag)).intValue());
	}

	public Object invoke(Object obj, Element elemMeth)
		throws
		IllegalAccessException,
		InvocationTargetException,
		NoSuchMethodException,
		ClassNotFoundException,
		IllegalArgumentException,
		InstantiationException {

		//Get the method name
		String methName = elemMeth.getAttribute("name");
		//Retrieve the params
		Vector params = getChildElements(elemMeth, "params");
		int nParams = params.size();

		Class paramClasses[] = new Class[nParams];
		Object args[] = new Object[nParams];

		for (int ic = 0; ic < nParams; ic++ ) {
			Element param = (Element)params.elementAt(ic);
			String paramType = param.getAttribute("type").toLowerCase();
			NodeList paramNodes = param.getChildNodes();
			Element paramVal = null;
			int nChildren = paramNodes.getLength();
			for (int i=0; i < nChildren; i++) {
				Node n = paramNodes.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					paramVal = (Element)n;
					break;
				}
			}
			if (paramVal == null)
				throw new IllegalArgumentException();

			Variant v = getVariant(paramVal);
			int ivt = getVartypeFromTagName(paramType);
			ivt = getJavaCanconicalVartype(ivt); //Coerce unsigned and dispatch types to ones Java handles
			// The decoded value is converted to the canonical vartype so that its class matches
			// the exact signature getMethod needs.
			v.ChangeType(ivt);
			paramClasses[ic] = Variant.getClassFromVartype(v.vt);
			args[ic] = v.value;
		}

		// getMethod finds only public methods, including inherited ones, whose parameter classes
		// match paramClasses exactly.
		Method meth = obj.getClass().getMethod(methName, paramClasses);
		return (meth.invoke(obj, args));
	}
/** Instantiate an object with properties set to what is contained in the
	XML stream
*/
	public Object Load(InputStream  stm)
		throws IllegalArgumentException,InvocationTargetException,
		IllegalAccessException,ClassNotFoundException,InstantiationException {
		m_hashObj.clear();
		Stderr err = new Stderr("JABR.XMOP");
		Parser parser = new Parser("JABR.XMOP", err, err);
		parser.setWarningNoXMLDecl(false);
		Document doc = parser.readStream(stm);
		Element elem = doc.getDocumentElement();
		return getObject(elem);
	}

	protected void Load(Object obj, Element itf)
		throws
		IllegalArgumentException,
		InvocationTargetException,
		InstantiationException {
			try {

			NodeList children = itf.getChildNodes();
			int nNodes = children.getLength();
			// Children are applied in document order, so a method call sees only the properties
			// set before it.
			for (int i=0; i< nNodes; i++) {
				Node node = children.item(i);

				if ( node.getNodeType() ==  Node.ELEMENT_NODE)
				{
					Element elem = (Element)node;
					String tagName = elem.getTagName();
					if (tagName.equalsIgnoreCase("method")) {
						invoke(obj, elem);
					} else if (tagName.equalsIgnoreCase("property")) {
						putProperty(obj, elem);
					}
				}
			}
		} catch( NoSuchFieldException e) {
			// Every checked lookup or reflection failure is reported as IllegalArgumentException
			// without the cause.
			throw new IllegalArgumentException();
		} catch( NoSuchMethodException e) {
			throw new IllegalArgumentException();
		} catch ( ClassNotFoundException e ) {
			throw new IllegalArgumentException();
		}
		catch ( IllegalAccessException e ) {
			throw new IllegalArgumentException();
		}
	}

	public void putProperty(Object obj, Element prop)
		throws
		IllegalAccessException,
		InvocationTargetException,
		NoSuchFieldException,
		ClassNotFoundException,
		IllegalArgumentException,
		InstantiationException {
		//Get the name of the field
		String propName = prop.getAttribute("name");
		//Get the field
		Field field = obj.getClass().getField(propName);
		//Set the value of the field
		NodeList children = prop.getChildNodes();
		int nChildren = children.getLength();
		// Each element child is assigned in turn, so with several children the last one wins; with
		// none the field keeps its current value.
		for (int i=0; i < nChildren; i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element)children.item(i);
			String tag = child.getTagName().toLowerCase();
			Variant v = getVariant(child);
			// The conversion follows the value element's tag, not the property's type attribute; a
			// ui2 child, for example, becomes canonical 2 and is stored with setShort.
			int ivt = getVartypeFromTagName(tag);
			ivt = getJavaCanconicalVartype(ivt); //Coerce unsigned and dispatch types to ones Java handles
			switch (ivt) {
			case 2:
				field.setShort(obj, v.toShort());
				break;
			case 3:
				field.setInt(obj, v.toInt());
				break;
			case 4:
				field.setFloat(obj, v.toFloat());
				break;
			case 5:
				field.setDouble(obj, v.toDouble());
				break;
			case 20:
				field.setLong(obj, v.toLong());
				break;
			case 11:
				field.setBoolean(obj, v.toBool());
				break;
			case 8:
				field.set(obj, v.toString());
				break;
			case 16:
				field.setChar(obj, v.toChar());
				break;
			default:
				// Object, array, date, byte and anytype values are stored as decoded, so the
				// field's type must accept the Java value as it is.
				field.set(obj, v.value);
				break;
			}
		}
	}

	public void Save(Object obj, OutputStream stm)
		throws SecurityException,IllegalAccessException {
		m_hashObj.clear();
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(stm, StandardCharsets.UTF_8)));
		Save(obj, out);
		out.flush();
	}

	protected void Save(Object obj, PrintWriter out)
		throws SecurityException,IllegalAccessException {

		out.write("<objectDef name=\"");
		Class cls = obj.getClass();
		out.write(cls.getName());
		out.write("\" oref=\"");

		// Repeat visits, including cycles, write only the oref, which getObject resolves to the
		// instance it already created.
		boolean bIn = m_hashObj.contains(obj);
		if (!bIn) {
			Integer i = m_hashObj.addObject(obj);
			// The handle is written before the fields so that a nested reference back to this
			// object finds it in the table.
			out.write(i.toString());
			out.write("\"><interfaceDef>");
			// getFields returns public fields including inherited ones, unlike DescribeInterface,
			// which reads only declared fields.
			Field[] fields = cls.getFields();
			for (int ifl=0; ifl<fields.length; ifl++) {
				Field fld = fields[ifl];
				if (0 == (fld.getModifiers() & (Modifier.TRANSIENT | Modifier.STATIC | Modifier.FINAL | Modifier.PROTECTED | Modifier.PRIVATE)))
				{
					int ivt = Variant.getVartypeFromClass(fld.getType());
					String typ = VartypeToTagName(ivt);
					out.write(new StringBuffer("<property name=\"").append(fld.getName()).append("\" type=\"").append(typ).append("\">").toString());
					Object fldObj = fld.get(obj);
					// A null field writes an empty property, which putProperty then leaves unset
					// on load.
					if (fldObj != null && !fldObj.equals(new Character('\0')))	//Left out as XML can't hold the NUL char
						SaveVariant(fldObj, out);
					out.write("</property>");
				}
			}
			out.write("</interfaceDef></objectDef>");
		} else {
			Integer i = m_hashObj.getHandle(obj);
			out.write(i.toString());
			out.write("\"></objectDef>");
		}
	}

	protected void SaveVarArray(Object obj, PrintWriter out)
		throws SecurityException,IllegalAccessException {
		Class cls = obj.getClass();
		Class clsComp = cls.getComponentType();
		int vtComp = Variant.getVartypeFromClass(clsComp);
		// The type attribute comes from the component class, so even an empty array keeps its
		// element type.
		String typ = VartypeToTagName(vtComp);
		out.write("<array type=\"");
		out.write(typ);
		out.write("\">");
		int n = Array.getLength(obj);
		for (int i=0; i< n; i++) {
			// Elements are encoded one at a time through SaveVariant, so arrays of arrays nest.
			SaveVariant(Array.get(obj, i), out);
		}
		out.write("</array>");
	}

	protected void SaveVariant(Object obj, PrintWriter out)
		throws SecurityException,IllegalAccessException {
		Class cls = obj.getClass();
		int vt = Variant.getVartypeFromClass(cls);
		String typ = VartypeToTagName(vt);

		// Arrays are checked before the tag name, because the tag looked up for an array class
		// does not choose this branch.
		if ( cls.isArray() ) {
			SaveVarArray(obj, out);
		}
		else if (typ.equalsIgnoreCase("object") || typ.equalsIgnoreCase("disp")) {
			Save(obj, out);
		}
		else {
			out.write("<");
			out.write(typ);
			out.write(">");
			if (vt == 8 || vt == 16)
				out.write(escapeXML(obj.toString()));
			else if (vt == 7)
				out.write(DateFormat.getDateTimeInstance().format(obj));
			else if (vt == 12 && ((Variant) obj).value != null)
				SaveVariant(((Variant) obj).value, out);
			else
				out.write(obj.toString());
			out.write("</");
			out.write(typ);
			out.write(">");
		}
	}

	// Maps tag names to their vartype codes
	protected static synchronized void SetupHash() {
		if (m_bSetup)
			return;	//Another thread filled it while this one waited
		// Keys are lower case, so callers must lower-case tags first; the map is filled completely
		// before m_bSetup is set, so readers on the fast path never see a partial table.
		m_types = new Hashtable();
		m_types.put("int", new Integer(22));
		m_types.put("uint", new Integer(23));
		m_types.put("i4", new Integer(3));
		m_types.put("i2", new Integer(2));
		m_types.put("ui2", new Integer(18));
		m_types.put("ui4", new Integer(19));
		m_types.put("i8", new Integer(20));
		m_types.put("ui8", new Integer(21));
		m_types.put("char", new Integer(16));
		m_types.put("byte", new Integer(17));
		m_types.put("r8", new Integer(5));
		m_types.put("r4", new Integer(4));
		m_types.put("bool", new Integer(11));
		m_types.put("string", new Integer(8));
		m_types.put("object", new Integer(13));
		// object and objectdef share code 13, so VartypeToTagName cannot invert this table for
		// every tag.
		m_types.put("objectdef", new Integer(13));
		m_types.put("disp", new Integer(9));
		m_types.put("anytype", new Integer(12));
		m_types.put("date", new Integer(7));
		m_types.put("udt", new Integer(29));
		m_types.put("array", new Integer(27));
		m_bSetup = true;
	}

	public static String VartypeToTagName(int vt)
		throws IllegalArgumentException
	{
		// Codes 30 and 31 also map to string, and 24 gives void, which has no entry in the
		// SetupHash table; an unmapped code throws IllegalArgumentException.
		switch (vt)
		{
			case 2:
				return("i2");
			case 3:
				return("i4");
			case 29:
				return("udt");
			case 8:
			case 30:
			case 31:
				return("string");
			case 16:
				return("char");
			case 11:
				return("bool");
			case 7:
				return("date");
			case 24:
				return("void");
			case 13:
				return("object");
			case 9:
				return("disp");
			case 27:
				return("array");
			case 12:
				return("anytype");
			case 22:
				return("int");
			case 23:
				return("uint");
			case 20:
				return("i8");
			case 21:
				return("ui8");
			case 4:
				return("r4");
			case 5:
				return("r8");
			case 17:
				return("byte");
			default:
				throw new IllegalArgumentException();
		}

	}
}

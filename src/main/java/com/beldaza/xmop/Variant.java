/*
 * Tags a Java value with a vartype number and converts between the two. getVartypeFromClass and
 * getClassFromVartype map classes to numbers and back through parallel tables. ChangeType coerces
 * the held value to the Java type of a target vartype, and every numeric target goes through
 * toNumber.
 */
package com.beldaza.xmop;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/** A value tagged by its COM-style vartype number (see XMOPFactory.SetupHash and VartypeToTagName). */
public class Variant
{
	/**
	 * The tag for value. ChangeType sets it last, except when it returns early to keep an array's
	 * vartype.
	 */
	public int vt;
	public Object value;

	// Each vartype Java has a class for; an array holds 0x2000 | the vartype of its elements
	protected static int   [] m_vts      = { 2, 3, 4, 5, 20, 11, 16, 17, 24, 8, 7, 12 };
	protected static Class [] m_classes  = { Short.TYPE, Integer.TYPE, Float.TYPE, Double.TYPE, Long.TYPE, Boolean.TYPE,
		Character.TYPE, Byte.TYPE, Void.TYPE, String.class, Date.class, Variant.class };
	protected static Class [] m_wrappers = { Short.class, Integer.class, Float.class, Double.class, Long.class, Boolean.class,
		Character.class, Byte.class, Void.class, String.class, Date.class, Variant.class };

	public Variant()
	{
	}

	public static int getVartypeFromClass(Class cls)
	{
		// Any array maps to 27, whatever its element type, and a class in neither table maps to
		// 13.
		if (cls.isArray())
			return(27);
		for (int i = 0; i < m_vts.length; i++) {
			if (cls == m_classes[i] || cls == m_wrappers[i])
				return(m_vts[i]);
		}
		return(13);
	}

	public static Class getClassFromVartype(int vt)
	{
		// An array vartype recurses on its element vartype, then builds an empty array of that
		// class only to get its array class.
		if ((vt & 0x2000) != 0)
			return(Array.newInstance(getClassFromVartype(vt & ~0x2000), 0).getClass());
		vt = XMOPFactory.getJavaCanconicalVartype(vt);
		for (int i = 0; i < m_vts.length; i++) {
			if (vt == m_vts[i])
				return(m_classes[i]);
		}
		return(Object.class);
	}

	/** Converts value to the Java type of the given vartype. Objects, dispatch and arrays keep their value. */
	public void ChangeType(int vt)
	{
		switch (vt)
		{
		case 2:
			// Numeric targets narrow through Number, so an Integer 70000 becomes the short 4464
			// (70000 − 65536) instead of failing.
			value = new Short(toShort());
			break;
		case 3:
			value = new Integer(toInt());
			break;
		case 4:
			value = new Float(toFloat());
			break;
		case 5:
			value = new Double(toDouble());
			break;
		case 20:
			value = new Long(toLong());
			break;
		case 11:
			value = new Boolean(toBool());
			break;
		case 16:
			value = new Character(toChar());
			break;
		case 17:
			value = new Byte(toNumber().byteValue());
			break;
		case 8:
			value = toString();
			break;
		case 12:
			// Wraps the current vartype and value in a new Variant, so the outer one holds a
			// Variant; a value already tagged 12 is left alone so it is not nested twice.
			if (this.vt != 12) {
				Variant var = new Variant();
				var.vt = this.vt;
				var.value = value;
				value = var;
			}
			break;
		case 27:
			if ((this.vt & 0x2000) != 0)
				return;	//Keep the element type of an array read by getVarArray
			break;
		// Other vartypes, such as 7 for Date, keep the value as it is and only retag it.
		default:
			break;
		}
		this.vt = vt;
	}

	protected Number toNumber()
	{
		if (value instanceof Number)
			return((Number) value);
		if (value instanceof Boolean)
			return(new Integer(((Boolean) value).booleanValue() ? 1 : 0));
		if (value instanceof Character)
			return(new Integer(((Character) value).charValue()));
		// Strings are trimmed and parsed as BigDecimal, so " 2.5 " works, a non-numeric string
		// throws NumberFormatException and a null value throws NullPointerException.
		return(new BigDecimal(value.toString().trim()));
	}

	public short toShort()
	{
		return(toNumber().shortValue());
	}

	public int toInt()
	{
		return(toNumber().intValue());
	}

	public float toFloat()
	{
		return(toNumber().floatValue());
	}

	public double toDouble()
	{
		return(toNumber().doubleValue());
	}

	public long toLong()
	{
		return(toNumber().longValue());
	}

	public boolean toBool()
	{
		// For strings only a case-insensitive "true" gives true, so "1" gives false, unlike the
		// number 1.
		if (value instanceof String)
			return(Boolean.valueOf(((String) value).trim()).booleanValue());
		if (value instanceof Boolean)
			return(((Boolean) value).booleanValue());
		return(toNumber().doubleValue() != 0);
	}

	public char toChar()
	{
		// Takes the first character, so an empty string throws StringIndexOutOfBoundsException.
		if (value instanceof String)
			return(((String) value).charAt(0));
		if (value instanceof Character)
			return(((Character) value).charValue());
		return((char) toNumber().intValue());
	}

	public String toString()
	{
		return(String.valueOf(value));
	}
}

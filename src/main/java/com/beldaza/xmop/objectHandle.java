/*
 * Keeps a two-way map between objects (or classes) and Integer handles, held in two Hashtables
 * that every add updates together. Loading registers objects under explicit handles from the XML,
 * and saving or describing lets addObject(Object) assign the next free one.
 */
package com.beldaza.xmop;

import java.util.Hashtable;

class objectHandle {
	protected Hashtable hashObjHandle;
	protected Hashtable hashHandleObj;
	public objectHandle() {
		hashObjHandle = new Hashtable();
		hashHandleObj = new Hashtable();
	}
	public Integer addObject(Integer iHandle, Object obj)
		throws IllegalArgumentException {

		// Only a duplicate object is rejected here; a handle that is already in use is silently
		// remapped to the new object.
		if (hashObjHandle.containsKey(obj))
			throw new IllegalArgumentException();

		hashObjHandle.put(obj, iHandle);
		hashHandleObj.put(iHandle, obj);
		return(iHandle);
	}
	public Integer addObject(Object obj) {
		if (hashObjHandle.containsKey(obj))
			return((Integer) hashObjHandle.get(obj));

		// The new handle starts at the current entry count and steps past handles already taken:
		// with explicit handle 0 present, size 1 gives 1; with explicit 1 present and size 1, it
		// steps to 2.
		Integer iHandle = new Integer(hashObjHandle.size());
		while (hashHandleObj.containsKey(iHandle))	//Skip handles given explicitly
			iHandle = new Integer(iHandle.intValue() + 1);
		hashObjHandle.put(obj, iHandle);
		hashHandleObj.put(iHandle, obj);
		return(iHandle);
	}

	public void clear() {
		hashObjHandle.clear();
		hashHandleObj.clear();
	}
	public boolean contains(Object obj) {
		return(hashObjHandle.containsKey(obj));
	}

	public boolean containsHandle(Integer hand) {
		return(hashHandleObj.containsKey(hand));
	}
	public Integer getHandle(Object obj) {
		return( (Integer) hashObjHandle.get(obj));
	}
	public Object getObject(Integer iHandle) {
		return (hashHandleObj.get(iHandle));
	}
}

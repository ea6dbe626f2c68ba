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

		boolean b = hashObjHandle.containsKey(obj);
		if (b)
			throw new IllegalArgumentException();

		hashObjHandle.put(obj, iHandle);
		hashHandleObj.put(iHandle, obj);
		return(iHandle);
	}
	public Integer addObject(Object obj) {
		boolean b = hashObjHandle.containsKey(obj);
		if (b)
			return((Integer) hashObjHandle.get(obj));

		int isize = hashObjHandle.size();
		Integer iHandle = new Integer(isize);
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

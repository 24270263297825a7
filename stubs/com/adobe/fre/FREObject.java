// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// Holds only string values, the one kind this project's functions read and return.
package com.adobe.fre;

public class FREObject {
	private final String mValue;

	private FREObject(String value) {
		mValue = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FREWrongThreadException {
		return mValue;
	}
}

// Stand-in for Adobe AIR's com.adobe.fre.FREObject (ships only inside the AIR SDK): a value passed between the
// host and a native extension. It holds a String or an int (or null); reading it as the other type is a type
// mismatch.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw mismatch("String");
    }

    public int getAsInt() throws FRETypeMismatchException {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw mismatch("int");
    }

    private FRETypeMismatchException mismatch(String type) {
        return new FRETypeMismatchException("not a " + type + ": " + value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

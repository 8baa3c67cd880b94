// Stand-in for Adobe AIR's com.adobe.fre.FREObject (ships only inside the AIR SDK): a value passed between the
// host and a native extension. It holds a String, int, boolean or double (or null) and converts it on reading as
// ActionScript would between int and Number; any other reading is a type mismatch.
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

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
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
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).intValue();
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

// Stand-in for Adobe AIR's com.adobe.fre.FRETypeMismatchException (ships only inside the AIR SDK): an FREObject
// read as a type it does not hold.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

    public FRETypeMismatchException(String message) {
        super(message);
    }
}

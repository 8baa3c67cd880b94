// Stand-in for Adobe AIR's com.adobe.fre.FREFunction (ships only inside the AIR SDK): a native function that the
// host calls by name (FREContext.getFunctions()) with its arguments as FREObjects.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}

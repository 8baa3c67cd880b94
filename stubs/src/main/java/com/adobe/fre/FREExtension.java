// Stand-in for Adobe AIR's com.adobe.fre.FREExtension (ships only inside the AIR SDK): the entry point of a native
// extension, which the host (AIR, or here a host that uses this stand-in) initialises and asks for contexts.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}

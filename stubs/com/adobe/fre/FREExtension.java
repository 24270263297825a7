// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// Only the members this project's code calls; the host's part (the example, the tests) plays the runtime.
package com.adobe.fre;

/**
 * The extension's initializer: the runtime creates it, calls initialize(), then createContext(type).
 */
public interface FREExtension {
	void initialize();
	FREContext createContext(String contextType);
}

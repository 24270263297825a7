// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/**
 * A function the runtime calls by the name it is registered under in FREContext.getFunctions().
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}

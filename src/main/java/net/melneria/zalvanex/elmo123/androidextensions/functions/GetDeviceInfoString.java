/*
 * Returns the device's manufacturer, model, brand, device, product and SDK level, joined by "|" in
 * that order, as one string object.
 */
package net.melneria.zalvanex.elmo123.androidextensions.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetDeviceInfoString implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject val = null;
		String ret = Build.MANUFACTURER + "|"	+
					 Build.MODEL + "|"			+
					 Build.BRAND + "|"			+
					 Build.DEVICE + "|"			+ 
					 Build.PRODUCT + "|"		+
					 Build.VERSION.SDK_INT;
		try {
			// If this runs on the wrong thread, the exception is printed and null is returned.
			val = FREObject.newObject(ret);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return val;
	}

}

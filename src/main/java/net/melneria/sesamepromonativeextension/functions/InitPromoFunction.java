/*
 * Reads a game ID and a promo URL from the first two call arguments and passes them, with the
 * context's activity, to PromoScreenAPIWrapper.init, returning null to the caller.
 */
package net.melneria.sesamepromonativeextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvanex.lib.PromoScreenAPIWrapper;

public class InitPromoFunction implements FREFunction {
	public static String TAG = "InitPromoFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String gameID = null;
		try {
			// A missing or unreadable argument is logged and left null, and init is still called.
			gameID = args[0].getAsString();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		String promoURL = null;
		try {
			promoURL = args[1].getAsString();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
		Log.d(TAG, "call() : " + gameID + ", " + promoURL);

		PromoScreenAPIWrapper.init(context.getActivity(), gameID, promoURL, null);
		
		return null;
	}

}

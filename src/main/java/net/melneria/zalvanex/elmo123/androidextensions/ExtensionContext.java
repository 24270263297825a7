/*
 * Registers the three native functions under the names callers invoke them by. It also acts as the
 * click and cancel listener for alert dialogs, turning each dialog outcome into an asynchronous
 * CLICK status event carrying "1" or "0".
 */
package net.melneria.zalvanex.elmo123.androidextensions;

import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import net.melneria.sesamepromonativeextension.functions.InitPromoFunction;
import net.melneria.zalvanex.elmo123.androidextensions.functions.GetDeviceInfoString;
import net.melneria.zalvanex.elmo123.androidextensions.functions.ShowAlert;

/**
 * Extension context shared by all functions
 */
public class ExtensionContext extends FREContext implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener{

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("ShowAlert", new ShowAlert());
		functions.put("GetDeviceInfoString", new GetDeviceInfoString());
		functions.put("InitPromoFunction", new InitPromoFunction());
		return functions;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing the dialog without a button, such as with the back key, reports the same "0"
		// code as a non-positive button.
		dispatchStatusEventAsync("CLICK", "0");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only BUTTON_POSITIVE yields "1"; neutral and negative buttons both yield "0".
		String argument = (which == DialogInterface.BUTTON_POSITIVE) ? "1" : "0";
		dispatchStatusEventAsync("CLICK", argument);
	}

}

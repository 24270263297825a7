/*
 * Shows an alert dialog whose title, message and button labels come from the call arguments,
 * themed by API level. Clicks and cancellation go to Extension.context, and the call returns null
 * without waiting.
 */
package net.melneria.zalvanex.elmo123.androidextensions.functions;

import android.app.AlertDialog;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.melneria.zalvanex.elmo123.androidextensions.Extension;

public class ShowAlert implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String title;
		String message; 
		String positiveButton;
		String negativeButton = null;

		// Fewer than three arguments, or an unreadable one, returns before any dialog is built.
		try {
			title = args[0].getAsString();
			message = args[1].getAsString();
			positiveButton = args[2].getAsString();
			if (args.length > 3) {
				negativeButton = args[3].getAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		AlertDialog.Builder alert_dialog;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Device default dark theme on 14 or above:
			alert_dialog = new AlertDialog.Builder(context.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//Holo dark theme on 11 or above:
			alert_dialog = new AlertDialog.Builder(context.getActivity(), AlertDialog.THEME_HOLO_DARK);
		} else {
			//Original theme:
			alert_dialog = new AlertDialog.Builder(context.getActivity());
		}

		// The third argument labels the neutral button and the optional fourth labels the positive
		// one, so the two report different which values.
		alert_dialog
			.setTitle(title)
			.setMessage(message)
			.setNeutralButton(positiveButton, Extension.context)
			.setOnCancelListener(Extension.context);
		
		if (negativeButton != null) {
			alert_dialog.setPositiveButton(negativeButton, Extension.context);
		}

		//Show alert dialog:
		AlertDialog alert = alert_dialog.create();
		// Outside touches cannot dismiss it; the back key still cancels.
		alert.setCanceledOnTouchOutside(false);
		alert.show();

		return null;
	}

}

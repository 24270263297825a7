// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// The host's part hands the context its activity with setActivity; status events are printed.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity mActivity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return mActivity;
	}

	/** Called by the host's part, as the runtime does when it creates the context. */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("StatusEvent: " + code + " " + level);
	}
}

package net.melneria.zalvanex.elmo123.androidextensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, loaded by the AIR runtime. The context it creates is kept in
 * context, which ShowAlert uses as its dialog listener.
 */
public class Extension implements FREExtension {

	public static ExtensionContext context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		context = new ExtensionContext();
		return context;
	}

}

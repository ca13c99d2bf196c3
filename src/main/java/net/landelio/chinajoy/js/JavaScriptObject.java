/*
 * Exposes a method to page script that shows the given string as a long toast.
 */
package net.landelio.chinajoy.js;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptObject {
	Context mContxt;

	public JavaScriptObject(Context c) {
		mContxt = c;
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的
	 */
	@JavascriptInterface
	public void sendDataToAndroid(String data) {
		// Needs a Context that can show a toast, since it is the one given to the constructor.
		Toast.makeText(mContxt, data, Toast.LENGTH_LONG).show();
	}
}

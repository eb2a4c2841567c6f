// Stand-in for the Facebook module, which is not here: it makes no network call.
package com.cfacebook;

import android.util.Log;

public class NativeInterface {
	protected static final String LOG_TAG = "cfacebook";
	
	public static void init()
	{
		Log.i(LOG_TAG, "Stand-in: Facebook is not reached");
	}
}

// Stand-in for the crash reporting and analytics module (through Flurry), which is not here: it keeps
// the key it is given and makes no network call.
package com.creport;

import android.util.Log;

public class NativeInterface {
	protected static final String LOG_TAG = "creport";
	protected static String apiKey; ///< The Flurry API key given to init
	
	public static void init(String flurryApiKey)
	{
		apiKey = flurryApiKey;
		Log.i(LOG_TAG, "Stand-in: crash reporting and analytics are not sent");
	}
}

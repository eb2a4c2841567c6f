// Stand-in for the game services achievements module, which is not here: it makes no network call.
package com.cachies.ggs;

import android.util.Log;

public class NativeInterface {
	protected static final String LOG_TAG = "cachies";
	
	public static void init()
	{
		Log.i(LOG_TAG, "Stand-in: game services are not reached");
	}
}

// Stand-in for the app store billing module, which is not here: it makes no network call, and
// nothing is ever bought through it.
package com.cstore;

import android.util.Log;

public class NativeInterface {
	protected static final String LOG_TAG = "cstore";
	
	public static void init()
	{
		Log.i(LOG_TAG, "Stand-in: the store is not reached, nothing is paid for");
	}
}

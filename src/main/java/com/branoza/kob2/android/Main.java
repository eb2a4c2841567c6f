/*
 * Entry activity for the app: the static block loads the kob2 native library when the class loads,
 * the constructor initialises five native modules in turn, and onCreate passes the APK path to
 * forceArchivePath after super.onCreate runs.
 */
package com.branoza.kob2.android;

import android.os.Bundle;

import com.april.Activity;
import com.creport.NativeInterface;

public class Main extends Activity {

	static
	{
		System.loadLibrary("kob2");
	}
	
	protected final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	public Main()
	{
		NativeInterface.init(FLURRY_API_KEY);
		
		com.miviza.NativeInterface.init();
		
		com.cfacebook.NativeInterface.init();
		
		com.cstore.NativeInterface.init();
		
		com.cachies.ggs.NativeInterface.init();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		forceArchivePath(com.april.NativeInterface.apkPath);
	}
}

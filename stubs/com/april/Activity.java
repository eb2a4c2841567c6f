// Stand-in for the native engine's Java layer, which is not here: the activity that the game's
// activity extends. It dispatches its events to the callbacks registered with it.
package com.april;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Activity extends android.app.Activity implements IActivityEvents {
	protected final List<ICallback1<Void, Bundle>> onCreateCallbacks = new ArrayList<ICallback1<Void, Bundle>>();
	protected final List<ICallback3<Boolean, Integer, String[], Integer[]>> onRequestPermissionsResultCallbacks = new ArrayList<ICallback3<Boolean, Integer, String[], Integer[]>>();
	public String archivePath; ///< The path the engine reads its archive from
	
	public Activity()
	{
		// Set before the subclass's constructor runs, so its modules can register here
		NativeInterface.activity = this;
		NativeInterface.aprilActivity = this;
	}
	
	public void registerOnCreate(ICallback1<Void, Bundle> callback)
	{
		onCreateCallbacks.add(callback);
	}
	
	public void registerOnRequestPermissionsResult(ICallback3<Boolean, Integer, String[], Integer[]> callback)
	{
		onRequestPermissionsResultCallbacks.add(callback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NativeInterface.apkPath = getPackageResourcePath();
		for(ICallback1<Void, Bundle> callback : onCreateCallbacks)
			callback.execute(savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Hands a permission result to the registered callbacks
	 * @return true when one of them took it
	 * */
	public boolean dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Integer[] results = new Integer[grantResults.length];
		for(int i = 0; i < grantResults.length; i++)
			results[i] = grantResults[i];
		
		boolean taken = false;
		for(ICallback3<Boolean, Integer, String[], Integer[]> callback : onRequestPermissionsResultCallbacks)
			taken |= callback.execute(requestCode, permissions, results);
		return taken;
	}
	
	public void forceArchivePath(String path)
	{
		archivePath = path;
	}
}

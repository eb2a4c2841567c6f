// Stand-in for the native engine's Java layer, which is not here: the activity events that modules
// register their callbacks with.
package com.april;

import android.os.Bundle;

public interface IActivityEvents {
	void registerOnCreate(ICallback1<Void, Bundle> callback);
	
	void registerOnRequestPermissionsResult(ICallback3<Boolean, Integer, String[], Integer[]> callback);
}

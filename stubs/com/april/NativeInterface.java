// Stand-in for the native engine's Java layer, which is not here: what the engine shares with the
// modules. The engine's Activity sets these fields.
package com.april;

public class NativeInterface {
	public static android.app.Activity activity; ///< The running activity
	public static IActivityEvents aprilActivity; ///< The event source that modules register with
	public static String apkPath; ///< The app's package path, set on create
}

/*
 * Builds Main under Robolectric and prints its package, archive path, requested permissions and
 * online path. When run with a server property, it also runs com.miviza's update check and prints
 * every download the DownloadManager then holds. checkForUpdates and downloads are public static
 * so NativeInterfaceTest reuses them. The first blocks until the check and every thread in its
 * group have ended. The second reads the queue back as a map.
 */
package com.branoza.kob2.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.miviza.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's start: Robolectric creates Main as Android does, and what the app did is printed. Given the
 * system properties server, group and revision, it also runs the update check as the native game does.
 * Run by the README's start command, not by the plain test run.
 * */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("package: "+main.getPackageName());
		System.out.println("archive path: "+main.archivePath);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// The last request is null when Main asked for nothing, as it does when storage is already
		// granted.
		System.out.println("permissions asked for: "+(request == null ? "none" : String.join(", ", request.requestedPermissions)));
		System.out.println("online path: "+NativeInterface.getOnlinePath());
		
		String server = System.getProperty("server");
		// Without the server property, only the start is printed. With it, revision must be set
		// too, because parseInt throws NumberFormatException on null. Group is passed on even when
		// null.
		if(server == null)
			return;
		checkForUpdates(server, System.getProperty("group"), Integer.parseInt(System.getProperty("revision")), NativeInterface.getOnlinePath());
		downloads((DownloadManager)main.getSystemService(Context.DOWNLOAD_SERVICE)).forEach((url, destination) -> System.out.println("download: "+url+" -> "+destination));
	}
	
	/**
	 * Runs the update check as the native game does, and waits until the check's thread has ended
	 * */
	public static void checkForUpdates(String serverUrl, String groupId, int revision, String downloadDataPath) throws InterruptedException
	{
		// The check's thread joins the group of the thread that starts it
		ThreadGroup check = new ThreadGroup("update check");
		Thread caller = new Thread(check, () -> NativeInterface.checkForUpdates(serverUrl, groupId, revision, downloadDataPath));
		caller.start();
		caller.join();
		// join waits only for caller. Any thread the check starts belongs to group check, so this
		// loop polls every 10 ms until none is alive, and it never gives up.
		while(check.activeCount() > 0)
			Thread.sleep(10);
	}
	
	/**
	 * The queued downloads: each URL with its destination
	 * */
	public static Map<String, String> downloads(DownloadManager manager)
	{
		Map<String, String> downloads = new HashMap<String, String>();
		Cursor cursor = manager.query(new DownloadManager.Query());
		while(cursor.moveToNext())
			downloads.put(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)), cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
		cursor.close();
		return downloads;
	}
}

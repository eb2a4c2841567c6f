/*
 * Tests com.miviza.NativeInterface through Main: the storage request, which permission results it
 * claims, the folder it reports for online data, and the update check. Before each test, an
 * UpdateServer on a free port serves group grp, holding a.bin and b.bin, from a temporary folder.
 * A separate data folder receives the downloads. The server is stopped after each test. The update
 * tests queue downloads, run Start.checkForUpdates, then compare Start.downloads with the queue
 * they expect.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.branoza.kob2.android.Main;
import com.branoza.kob2.android.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	protected HttpServer server;
	protected String serverUrl;
	protected String dataPath;
	
	@Before
	public void startServer() throws IOException
	{
		// This makes server/grp, and the server is rooted at server, so the group is named grp and
		// its files are fetched under /grp/.
		File group = folder.newFolder("server", "grp");
		Files.writeString(new File(group, "b.bin").toPath(), "b");
		Files.writeString(new File(group, "a.bin").toPath(), "a");
		server = UpdateServer.start(group.getParentFile(), 0);
		// Port 0 lets the server take any free port, so the URL reads the real one back.
		serverUrl = "http://127.0.0.1:"+server.getAddress().getPort();
		dataPath = folder.newFolder("data").getAbsolutePath();
	}
	
	@After
	public void stopServer()
	{
		server.stop(0);
	}
	
	@Test
	public void storageIsNotAskedForWhenGranted()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		
		// Once WRITE_EXTERNAL_STORAGE is granted before start, Main must ask for no permission at
		// all.
		assertNull(shadowOf(main).getLastRequestedPermission());
	}
	
	@Test
	public void permissionResultIsTakenForMivizasRequestOnly()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		
		// A result is taken only when a registered callback claims it. The test expects
		// PERMISSION_CODE to be claimed and the next code to be ignored.
		assertTrue(main.dispatchRequestPermissionsResult(NativeInterface.PERMISSION_CODE, permissions, granted));
		assertFalse(main.dispatchRequestPermissionsResult(NativeInterface.PERMISSION_CODE + 1, permissions, granted));
	}
	
	@Test
	public void onlinePathIsCacheWithoutPermissionAndExternalWithIt()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Without the permission, the online path is the app's cache folder. The second call must
		// see a grant made after Main has started.
		assertEquals(main.getCacheDir().getAbsolutePath(), NativeInterface.getOnlinePath());
		
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data", NativeInterface.getOnlinePath());
	}
	
	@Test
	public void updateCheckQueuesListedFilesAndRemovesUnlistedOnes() throws InterruptedException
	{
		// There are two stale downloads: old.bin from this server's group and one from another
		// host.
		DownloadManager manager = startWithDownloads(serverUrl+"/grp/old.bin", "http://other.example/grp/old.bin");
		
		// Revision 0 is below the group's revision, which is the newest modification time of its
		// files in seconds, so the server lists grp/a.bin and grp/b.bin.
		Start.checkForUpdates(serverUrl, "grp", 0, dataPath);
		
		Map<String, String> expected = new HashMap<String, String>();
		expected.put(serverUrl+"/grp/a.bin", Uri.fromFile(new File(dataPath+"/grp/a.bin")).toString());
		expected.put(serverUrl+"/grp/b.bin", Uri.fromFile(new File(dataPath+"/grp/b.bin")).toString());
		// The check must drop this server's old.bin, which the listing no longer names. It must
		// keep the other host's download and queue each listed file under dataPath by its group
		// path.
		expected.put("http://other.example/grp/old.bin", Uri.fromFile(new File(dataPath+"/old.bin")).toString());
		assertEquals(expected, Start.downloads(manager));
	}
	
	@Test
	public void updateCheckLeavesQueueWhenUpToDateOrServerUrlIsRefused() throws InterruptedException
	{
		DownloadManager manager = startWithDownloads(serverUrl+"/grp/old.bin");
		Map<String, String> before = Start.downloads(manager);
		
		// Integer.MAX_VALUE is not below the group's revision, so the server answers with an empty
		// body and the queue must stay as it was.
		Start.checkForUpdates(serverUrl, "grp", Integer.MAX_VALUE, dataPath);
		assertEquals(before, Start.downloads(manager));
		
		// The space makes the server URL one the check is expected to refuse, again leaving the
		// queue unchanged.
		Start.checkForUpdates(serverUrl+"/a b", "grp", 0, dataPath);
		assertEquals(before, Start.downloads(manager));
	}
	
	/**
	 * Starts the app with downloads already queued
	 * */
	protected DownloadManager startWithDownloads(String... urls)
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		DownloadManager manager = (DownloadManager)main.getSystemService(Context.DOWNLOAD_SERVICE);
		for(String url : urls)
			manager.enqueue(new DownloadManager.Request(Uri.parse(url)).setDestinationUri(Uri.fromFile(new File(dataPath+"/old.bin"))));
		return manager;
	}
}

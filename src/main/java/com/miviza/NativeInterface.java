package com.miviza;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.april.IActivityEvents;
import com.april.ICallback1;
import com.april.ICallback3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeInterface {
	protected static final int PERMISSION_CODE = 14488375; ///< An arbitrary constant used in permissions requests
	protected static final String LOG_TAG = "miviza";  ///< The constant LOG_TAG | debug/error messages get written to logcat with this tag

	/**
	 * Initializes the module and sets up event callbacks
	 * */
	public static void init()
	{
		// Uses the shared april activity as the event source for the callbacks.
		init(com.april.NativeInterface.aprilActivity);
	}
	
	public static void init(IActivityEvents eventController)
	{
		// -------------------- Callbacks. -------------------- \\
		
		// onCreate callback that adds permissions
		eventController.registerOnCreate(new ICallback1<Void, Bundle>() {
			public Void execute(Bundle savedInstanceState) {
				// Android 6.0 or above: we need to make sure we have the necessary permissions
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// The request is asynchronous, so until the user grants it, getOnlinePath
					// returns the cache directory.
					if(com.april.NativeInterface.activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
					{
						com.april.NativeInterface.activity.requestPermissions(
							new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							PERMISSION_CODE
						);
					}
				}
			    
				return null;
			}
		});
		
		// onRequestPermissionsResult callback
		eventController.registerOnRequestPermissionsResult(new ICallback3<Boolean, Integer, String[], Integer[]>() {
			public Boolean execute(Integer requestCode, String[] permissions, Integer[] grantResults) {
				// Don't react to unknown permissions
				if(requestCode != PERMISSION_CODE)
					return false;
			    
			    return true;
			}
		});
	}

	/**
	 * Checks if an array of permissions was granted
	 * @param permissionResults The result of Activity#onRequestPermissionsResult
	 * */
	private static boolean _verifyPermissions(Integer[] permissionResults)
	{
		// If there is no data, there were no permissions
	    if (permissionResults.length < 1)
	    	return false;

	    // Otherwise PERMISSION_GRANTED must be returned for every permission
	    for(Integer result : permissionResults)
	    {
	    	if(result != android.content.pm.PackageManager.PERMISSION_GRANTED)
				return false;
	    }
		
	    // If we made it here, everything was fine
	    return true;
	}
	
	/**
	 * Recursively deletes a file or directory with all of its contents
	 * @param parent The starting file path
	 * @param keep When true, the directory itself is not deleted
	 * */
	private static void _deleteRecursive(File parent, boolean keep)
	{
	    if(parent.isDirectory())
	    {
	    	// Recurse
	        for(File child : parent.listFiles())
	            _deleteRecursive(child, false);

	        // Directory is empty, no longer needed
	        if(!keep)
		        parent.delete();
	    }
	    else
	    {
	    	// File can be deleted
	        parent.delete();
	    }
	}
	
	
	
	/**
	 * Returns the external data directory, or the cache directory if storage permission is missing.
	 * @return Directory for application data which is accessible without Root
	 * **/
	public static String getOnlinePath()
	{
		// Android 6.0 or above: we need to make sure we have the necessary permissions
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The user did not grant the necessary permissions
			if(com.april.NativeInterface.activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
				return com.april.NativeInterface.activity.getCacheDir().getAbsolutePath();
		}
		
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data";
	}
	
	
	
	public static void checkForUpdates(final String serverUrl, final String groupId, final int revision, final String downloadDataPath)
	{
		// Starts a thread that checks the external server for updates and starts the needed downloads
		new Thread(new Runnable() {
			// Runs off the main thread, because Android throws NetworkOnMainThreadException for
			// network access on the UI thread.
			public void run() {
				try
				{
					// Illegal characters in serverUrl or groupId make the URI constructor throw
					// URISyntaxException, which is caught and logged below.
					URL theURL = new URI(serverUrl+"/check.php?group="+groupId+"&revision="+revision).toURL();
		
					// Assign target, get response
					HttpURLConnection connection = (HttpURLConnection)theURL.openConnection();
					
					try
					{
						// Add each line to an array
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						ArrayList<String> fileUrls = new ArrayList<String>();
						
						String dlUrl = "";
						while((dlUrl = reader.readLine()) != null)
						{
							// Each response line is a path relative to serverUrl, for example
							// "grp/a.bin" becomes serverUrl + "/grp/a.bin".
							fileUrls.add(serverUrl+"/"+dlUrl);
						}
						
						// At this point we have the list of files that we need to download
						// Cancel existing downloads that are no longer required
						if(fileUrls.size() > 0)
						{
							// Only reached with a non-empty list, so an empty response leaves
							// existing downloads untouched.
							_cancelObsoleteDownloads(serverUrl+"/"+groupId, fileUrls);
							for(String thisUrl : fileUrls)
								_startDownload(thisUrl, downloadDataPath);
							
						}
					}
					catch(Exception e)
					{
						// Generic exception, read timeout
						Log.e(LOG_TAG, e.toString());
					}
					finally
					{
						// Disconnect HTTP
						connection.disconnect();
					}
				}
				catch(URISyntaxException e)
				{
					Log.e(LOG_TAG, e.toString());
				}
				catch(MalformedURLException e)
				{
					Log.e(LOG_TAG, e.toString());
				}
				catch(IOException e)
				{
					Log.e(LOG_TAG, e.toString());
				}
			}
		}).start();
	}
	
	private static void _cancelObsoleteDownloads(String serverUrl, ArrayList<String> downloads)
	{
		// Removes downloads from our server that are not in the results list
	    DownloadManager.Query query = new DownloadManager.Query();
	    // Every status is included, so finished and failed downloads can be dropped as well as
	    // active ones.
	    query.setFilterByStatus(DownloadManager.STATUS_PAUSED|
	    				DownloadManager.STATUS_PENDING |
	    				DownloadManager.STATUS_RUNNING |
	    				DownloadManager.STATUS_SUCCESSFUL |
	    				DownloadManager.STATUS_FAILED);

	    DownloadManager manager = (DownloadManager) com.april.NativeInterface.activity.getSystemService(Context.DOWNLOAD_SERVICE);
	    Cursor cursor = manager.query(query);
	    
	    if(cursor != null)
	    {
	        if(cursor.moveToFirst())
	        {
	        	// For each of these downloads, we're going to check if they match our URL
	        	do
	        	{
	        		String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
	        		
	        		// Check whether this download is for our server - if it is, check if we still need it
	        		if(!uri.startsWith(serverUrl))
	        			continue;
	        		
	        		boolean isAcceptable = false;
	        		for(String thisUrl : downloads)
	        		{
	        			// Entries in downloads already carry the full server prefix, so this
	        			// effectively compares whole URLs.
	        			if(uri.endsWith(thisUrl))
	        			{
	        				isAcceptable = true;
	        				break;
	        			}
	        		}
	        		// This previous download is not needed anymore
	        		if(!isAcceptable)
	        			manager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
	        	}while(cursor.moveToNext());
	        }
	    
	    	cursor.close();
	    }
	}
	private static void _startDownload(String fileUrl, String downloadPath)
	{
		Log.i(LOG_TAG, "Starting download: "+fileUrl);
		
		Uri source = Uri.parse(fileUrl);
		
		// Initialize the download manager and the request
		DownloadManager manager = (DownloadManager) com.april.NativeInterface.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(source);
		
		// Download to the specified path, using group/id
		List<String> segments = source.getPathSegments();
		// The URL needs at least two path segments, or get(size - 2) throws. Example:
		// ".../grp/a.bin" goes to downloadPath/grp/a.bin.
		File dlFile = new File(downloadPath+"/"+segments.get(segments.size() - 2)+"/"+segments.get(segments.size() - 1));
		// Segments such as ".." could resolve outside downloadPath, so the target is checked after
		// canonical resolution.
		if(!_isInsideDirectory(new File(downloadPath+"/"), dlFile))
		{
			Log.e(LOG_TAG, "Download target outside of download path: "+fileUrl);
			return;
		}
		Uri dlPath = Uri.fromFile(dlFile);
		request.setDestinationUri(dlPath);
		
		// enqueue only schedules the download. The returned id is not kept, and completion is not
		// tracked here.
		manager.enqueue(request);
	}
	
	/**
	 * Checks whether a file lies within a directory once both paths are resolved
	 * @param directory The base directory
	 * @param file The file to check
	 * */
	private static boolean _isInsideDirectory(File directory, File file)
	{
		try
		{
			String basePath = directory.getCanonicalPath();
			// Without the trailing separator, "/data/dl" would also match "/data/dl2/x" as a
			// prefix.
			if(!basePath.endsWith(File.separator))
				basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch(IOException e)
		{
			Log.e(LOG_TAG, e.toString());
			// A path that cannot be resolved is treated as outside, so the download is skipped.
			return false;
		}
	}
}

/*
 * Builds Main under Robolectric and checks what its start leaves behind: one request for write
 * access to external storage, and the archive path forced to the app's package path.
 */
package com.branoza.kob2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startAsksForStorageAndForcesArchivePath()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		
		// The arrays are compared element by element, so any extra requested permission fails the
		// test.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertNotNull(main.archivePath);
		assertEquals(main.getPackageResourcePath(), main.archivePath);
	}
}

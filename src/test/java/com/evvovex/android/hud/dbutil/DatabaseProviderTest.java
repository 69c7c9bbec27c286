/*
 * Calls DatabaseProvider through the application's ContentResolver, as the manifest registers it.
 * It checks the SpeedRecord URI and MIME type, and that insert, update, delete and query return
 * without rows being reported. The detail URI must be refused by both query and insert.
 */
package com.evvovex.android.hud.dbutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evvovex.android.hud.HudTestCase;

import org.junit.Test;

public class DatabaseProviderTest extends HudTestCase {

	/** The provider as the manifest registers it answers for SpeedRecord only. */
	@Test
	public void providerAnswersForSpeedRecordOnly() {
		ContentResolver resolver = app().getContentResolver();
		Uri records = DatabaseProvider.SpeedRecordContent.CONTENT_URI;
		assertEquals("content://com.evvovex.android.hud.provider.SpeedMeter/SpeedRecord", records.toString());
		assertEquals("vnd.android.cursor.dir/vnd.google.note", resolver.getType(records));
		// Insert hands back the same URI it was given. Update and delete report 0 rows.
		assertEquals(records, resolver.insert(records, new ContentValues()));
		assertEquals(0, resolver.update(records, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(records, null, null));
		// Of the insert, update and delete calls, exactly two notify a change through the
		// resolver.
		assertEquals(2, shadowOf(resolver).getNotifiedUris().size());
		assertNull(resolver.query(records, null, null, null, null));

		Uri details = DatabaseProvider.SpeedRecordDetailContent.CONTENT_URI;
		// The provider does not accept the detail URI, so both calls must throw
		// IllegalArgumentException.
		try {
			resolver.query(details, null, null, null, null);
			fail("query of " + details);
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(details, new ContentValues());
			fail("insert of " + details);
		} catch (IllegalArgumentException expected) {
		}
	}
}

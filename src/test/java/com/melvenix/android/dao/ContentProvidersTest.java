/*
 * Runs the same insert, query, update and delete cycle through the application's ContentResolver
 * against MelvenixProvider's inbox URI and XTMelvenixProvider's person URI. roundTrip writes one
 * row keyed r1 and reads the chosen column back after each change. valueOf returns the first
 * column of the first row of a cursor, or null when there are no rows, and closes the cursor.
 */
package com.melvenix.android.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.melvenix.android.dao.InboxDataHelper.InboxDBInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's two content providers (melvenix.db and the xt store), as its dao helpers use them through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

  @Test
  public void aRowInsertedThroughEachAuthorityIsQueriedUpdatedAndDeleted() {
    roundTrip(MelvenixProvider.INBOX_CONTENT_URI, InboxDBInfo.ID, InboxDBInfo.JSON);
    roundTrip(XTMelvenixProvider.XT_PERSON_CONTENT_URI, "personId", "name"); // XTPersonDataHelper's columns
  }

  private static void roundTrip(Uri uri, String idColumn, String column) {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues row = new ContentValues();
    row.put(idColumn, "r1");
    row.put(column, "first");
    resolver.insert(uri, row);
    // The selection binds r1 to the ? placeholder, so only the row just inserted matches.
    assertEquals("first", valueOf(resolver.query(uri, new String[] {column}, idColumn + "=?", new String[] {"r1"}, null)));

    ContentValues change = new ContentValues();
    change.put(column, "second");
    // Exactly one affected row is expected, so any other row keyed r1 would break this count.
    assertEquals(1, resolver.update(uri, change, idColumn + "=?", new String[] {"r1"}));
    assertEquals("second", valueOf(resolver.query(uri, new String[] {column}, idColumn + "=?", new String[] {"r1"}, null)));

    assertEquals(1, resolver.delete(uri, idColumn + "=?", new String[] {"r1"}));
    // After the delete the query returns no rows, which valueOf turns into null.
    assertEquals(null, valueOf(resolver.query(uri, new String[] {column}, idColumn + "=?", new String[] {"r1"}, null)));
  }

  private static String valueOf(Cursor cursor) {
    // try-with-resources closes the cursor even if moveToFirst or getString throws.
    try (Cursor c = cursor) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }
}

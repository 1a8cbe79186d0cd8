/*
 * Checks that the cursor returned for the omnibox URI wraps another cursor, held in a field named
 * cursor and read by reflection, and that closing the wrapper also closes that query cursor.
 */
package com.qihoo.padbrowser.db;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsCursorTest {

	/** The URL bar queries suggestions on every keystroke; closing them frees the database cursor. */
	@Test
	public void closingSuggestionsClosesTheirQuery() {
		Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver()
				.query(OmniboxContract.OMNIBOX_URI, null, null, null, null);
		suggestions.close();
		assertTrue(((Cursor) ReflectionHelpers.getField(suggestions, "cursor")).isClosed());
	}
}

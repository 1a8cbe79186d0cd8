/*
 * Presents a wrapped cursor as an eight-column search-suggestion cursor. Position moves and the
 * row count pass straight through to the wrapped cursor. Every value is read from it by fixed
 * index: 0 is the id, 1 is intent data, 2 is both text columns and the URL text, 3 is the icon,
 * and 4 is the last-access hint. The intent action is always ACTION_VIEW. Only getString and
 * getLong for columns 0 and 7 return values; the other typed getters throw.
 */
package com.qihoo.padbrowser.db;

import android.content.Intent;
import android.database.AbstractCursor;
import android.database.Cursor;

class SuggestionsCursor extends AbstractCursor {

    private static final String[] SUGGESTION_COLUMNS = new String[] {
        "_id", "suggest_intent_action", "suggest_intent_data", "suggest_text_1",
        "suggest_text_2", "suggest_text_2_url", "suggest_icon_1", "suggest_last_access_hint"
    };

    private final Cursor cursor;

    public SuggestionsCursor(Cursor c) {
        cursor = c;
    }

    public String[] getColumnNames() {
        return SUGGESTION_COLUMNS;
    }

    public int getCount() {
        return cursor.getCount();
    }


    public double getDouble(int column) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int column) {
        throw new UnsupportedOperationException();
    }

    public int getInt(int column) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the id and the last-access hint can be read as longs. Both come from the wrapped
     * cursor's columns 0 and 4.
     */
    public long getLong(int column) {
        switch (column) {
        case 0:
            return cursor.getLong(0);
        case 7:
            return cursor.getLong(4);
        default:
            throw new UnsupportedOperationException();
        }
    }

    public short getShort(int column) {
        throw new UnsupportedOperationException();
    }

    // Column indexes follow SUGGESTION_COLUMNS.
    public String getString(int column) {
        String str = null;
        switch (column) {
        case 0:
            str = cursor.getString(column);
            break;
        case 1:
            str =  Intent.ACTION_VIEW;
            break;
        case 2:
            str = cursor.getString(1);
            break;
        case 3:
        case 4:
        case 5:
            str = cursor.getString(2);
            break;
        case 7:
            str = cursor.getString(4);
            break;
        case 6:
            str = cursor.getString(3);
            break;
        default:
        	// Indexes outside 0 to 7 yield null.
        	break;
        }
        return str;
    }
    /**
     * Derived from getString, so column 1 is never null. Column 7 is null only when the wrapped
     * cursor's column 4 is null.
     */
    public boolean isNull(int column) {
        return getString(column) == null;
    }
    /**
     * The move succeeds only if the wrapped cursor can reach the same position.
     */
    public boolean onMove(int oldPosition, int newPosition) {
        return cursor.moveToPosition(newPosition);
    }

    @Override
    public void close() {
        // Closes this cursor and the wrapped one, so callers close only the suggestion cursor.
        super.close();
        cursor.close();
    }
}

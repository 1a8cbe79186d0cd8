/*
 * A callback for deleting an item's record; HistoryItemView ignores the boolean it returns.
 */
package com.qihoo.padbrowser.items;

public interface OnItemDeleteListener {
	public boolean onItemDelete(CursorRecord record);
}

/*
 * A callback that receives the CursorRecord of a clicked item row.
 */
package com.qihoo.padbrowser.items;

public interface OnItemClickListener {
	public void onItemClick(CursorRecord record);
}

/*
 * Holds one bookmark-style row read from a database cursor. Three static factories each read a
 * different column layout from the cursor's current row and return null when the cursor is null or
 * has no rows. The caller must already have moved the cursor onto a row.
 */
package com.qihoo.padbrowser.items;

import android.database.Cursor;

public class CursorRecord {
	private int id;			//与数据库中的id相同
	private String title;
	private String url;
	
	private int visible;
	private byte[] icon;
	private int order; //排序方式
	private int groupId;  //所属的groupId
	
	/**
	 * Reads id, title, url and visible from columns 0 to 3 and the icon from column 5. Order is
	 * fixed at 0 and groupId stays 0.
	 */
	public static CursorRecord fromCursor(Cursor cursor){
		if(cursor == null || cursor.getCount()==0) 
			return null;
		
		CursorRecord tmpR = new CursorRecord();
		tmpR.setId(cursor.getInt(0));
		tmpR.setTitle(cursor.getString(1));
		tmpR.url = cursor.getString(2);
		tmpR.visible = cursor.getInt(3);
		tmpR.icon = cursor.getBlob(5);
		tmpR.order = 0;
		return tmpR;
	}
	
	/**
	 * Same layout as fromCursor, but the icon comes from column 6 and visible stays 0.
	 */
	public static CursorRecord fromCursorWithIcon(Cursor cursor){
		if(cursor == null || cursor.getCount()==0) 
			return null;
		
		CursorRecord tmpR = new CursorRecord();
		tmpR.setId(cursor.getInt(0));
		tmpR.setTitle(cursor.getString(1));
		tmpR.url = cursor.getString(2);
		tmpR.icon = cursor.getBlob(6);
		tmpR.order = 0;
		return tmpR;
	}
	
	/**
	 * Group layout: column 0 is id, 1 groupId, 2 order, 3 title, 4 url. The icon is left null.
	 */
	public static CursorRecord fromGroupCursor(Cursor cursor){
		if(cursor == null || cursor.getCount()==0) 
			return null;
		
		CursorRecord tmpR = new CursorRecord();
		tmpR.setId(cursor.getInt(0));
		tmpR.setTitle(cursor.getString(3));
		tmpR.url = cursor.getString(4);
		tmpR.groupId = cursor.getInt(1);
		tmpR.order = cursor.getInt(2);
		return tmpR;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getIcon() {
		return icon;
	}

	public int getOrder() {
		return order;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

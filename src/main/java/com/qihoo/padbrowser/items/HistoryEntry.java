/*
 * A plain record of one visited page, filled by the constructor; iconPath and position are
 * assigned separately.
 */
package com.qihoo.padbrowser.items;

//历史记录
public class HistoryEntry {
	public String	title;
	public String	url;
	public String	iconPath;
	public int		visitCount;
	public int		position;		//排序的位置
	public long		timestamp;
	
	public HistoryEntry(String title, String url, int visitCount, long time){
		this.title = title;
		this.url = url;
		this.visitCount = visitCount;
		this.timestamp = time;
	}

}

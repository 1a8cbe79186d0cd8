/*
 * Static helpers over the content provider at UrlInfoContract.URL_INFO_URI. They map a row to
 * UrlInfo, query by domain, insert an entry unless its url already exists, update a logo's local
 * path, and test whether a root domain exists. The synchronized methods share the class lock, so
 * within one process insertIfAbsent's existence check and insert cannot interleave with the other
 * synchronized calls. updateLocalPath and hasRootDomain do not take that lock.
 */
package com.qihoo.padbrowser.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo.padbrowser.db.UrlInfoContract;

import java.util.ArrayList;

public class UrlInfoStore {

    /**
     * Columns are looked up by name, so every named column must be in the cursor's projection
     * while their order does not matter. The id and status fields are not filled and stay 0.
     */
    public static synchronized UrlInfo fromCursor(final Cursor cursor, final Context context) {
        UrlInfo navi = new UrlInfo();
        int idx = cursor.getColumnIndex("root_domain");
        navi.rootDomain = cursor.getString(idx);
        navi.url = cursor.getString(cursor.getColumnIndex("url"));
        navi.title = cursor.getString(cursor.getColumnIndex("title"));
        navi.logoPath = cursor.getString(cursor.getColumnIndex("local_path"));
        navi.logoMd5 = cursor.getString(cursor.getColumnIndex("logomd5"));
        navi.logoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
        navi.createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
        return navi;
    }
    
    /**
     * 查询 url LIKE 地址栏域名(domain) 的记录
     */
    public static synchronized ArrayList queryByDomain(Context context, String domain, String rootDomain) {
    	
    	ArrayList list = new ArrayList();    	
    	String selection = "root_domain = ? AND (url like ? or url like ? or url like ? or url like ?)";
    	
    	Cursor cursor = context.getContentResolver().query(UrlInfoContract.URL_INFO_URI, UrlInfoContract.URL_INFO_COLUMNS,
                selection, new String[]{rootDomain, "http://" + domain, "https://" + domain,
                "https://www." + domain, "http://www." + domain}, null);
    	
    	// With no sort order given, rows come back in whatever order the provider returns them.
    	while(cursor.moveToNext()){
    		UrlInfo urlInfo = UrlInfoStore.fromCursor(cursor, context);
    		list.add(urlInfo);
    	}
    	cursor.close();
    	
    	return list;
    }

    public static synchronized boolean insertIfAbsent(final Context context, final UrlInfo info) {
        // A url that is already stored returns false without writing. A null url passes this
        // check, because containsUrl reports false for it.
        if (containsUrl(context, info.url)) {
            return false;
        }
        
        final ContentValues cv = new ContentValues();
        cv.put("root_domain", info.rootDomain);
        cv.put("url", info.url);
        cv.put("title", info.title);
        cv.put("logourl", info.logoUrl);
        cv.put("local_path", info.logoPath);
        cv.put("logomd5", info.logoMd5);
        cv.put("created_time", info.createdTime);
        Uri result = context.getContentResolver().insert(UrlInfoContract.URL_INFO_URI, cv);
        // The result is true only when the provider returns a row Uri for the insert.
        return result != null;
    }
    
    public static synchronized boolean containsUrl(final Context context, final String url) {
        if (url == null) {
            return false;
        }
        final Cursor cursor = context.getContentResolver().query(UrlInfoContract.URL_INFO_URI,
                new String[]{"url"}, "url = ?", new String[]{url}, null);
        final int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
    
    public static boolean updateLocalPath(final Context context, final UrlInfo urlInfo) {
        ContentValues cv = new ContentValues();
        cv.put("local_path", urlInfo.logoPath);
        // Every row whose url equals urlInfo.url gets the new local_path; the result is true if at
        // least one row changed.
        int ret =  context.getContentResolver().update(UrlInfoContract.URL_INFO_URI, cv,  "url= ?", new String[] {urlInfo.url});
        return ret > 0;
    }
    
    public static boolean hasRootDomain(Context context, String rootDomain) {    
		Cursor loCur = context.getContentResolver().query(UrlInfoContract.URL_INFO_URI, 
				UrlInfoContract.URL_INFO_COLUMNS, "root_domain=?", new String[] {rootDomain}, "_id asc");
		// Only whether any row exists is used, so the requested columns and sort order do not
		// affect the result.
		boolean flag = loCur.getCount() != 0;
		loCur.close();
		return flag;
	}
    
}

/*
 * Update checking and package verification around shared-preference state. startUpdateCheck hands
 * an UpdateHandler to FaviconLoader, whose results come back as handler messages.
 * getServerUpdateInfo fetches the update JSON with limited retries and parses it. The preferences
 * hold the last check time, cancel count, expected md5 and download url that handleServerInfo
 * writes. verifyDownloadById and verifyUpgradePackage accept a finished download only if the
 * extension, the md5 against the stored value, and the signing certificates against the installed
 * package all match.
 */
package com.qihoo.padbrowser.update;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.dialogs.FaviconLoader;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.download.DownloadsContract;
import com.qihoo.padbrowser.env.cipher.HttpRequest;
import com.qihoo.padbrowser.tracking.HipReporter;
import com.qihoo.padbrowser.items.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterHelper {
  /**
   * Returns null when the fetch yields no JSON or parsing fails. An IOException is printed and
   * also gives null, rather than being rethrown.
   */
  public static UpdateInfo getServerUpdateInfo(){
	  String url  = AppConfig.getInstance().getUpdateUrl();
	  UpdateInfo info = null;
	  try {
		JSONObject jsonObject = fetchUpdateJson(url);
		if(jsonObject!=null){
			info = UpdateInfoParser.parseUpdateInfo(jsonObject);
		}
	} catch (IOException e) {
		e.printStackTrace();
	}  
	 return info;
  }
  
  
  private static JSONObject fetchUpdateJson(String reUrl)
	      throws IOException {
	    return fetchUpdateJsonWithRetry(reUrl, 0);
	  }
	  
	  private static JSONObject fetchUpdateJsonWithRetry(String reUrl, int retryCount)
	      throws IOException {
	    HttpRequest request = HttpRequest.create("-1", reUrl, "m", "clientsource");
	    JSONObject json = null;
	    //需要重新请求
	    boolean retry = false;
	    try {
	      String report = HipReporter.buildReportParams();
	      request.setHeader("x-Type", "apad_browser_upgrade");
	      // The device header is sent only when the report string is non-empty.
	      if (!TextUtils.isEmpty(report)) {
	        request.setHeader("device", report);
	      }
	      // A missing Status header reads as 0 and falls into the last branch, which yields no
	      // JSON.
	      int status = request.getIntHeader("Status", 0);
	      if (status == HttpURLConnection.HTTP_OK) {
		        // Reads exactly the Content-Length number of bytes; a missing header reads as 0.
		        byte[] bytes = request.getResponse().readBytes(request.getIntHeader("Content-Length", 0));
		        HipReporter.resetCounters();
		        json = new JSONObject(new String(bytes));
		      }
		      else if(status == HttpURLConnection.HTTP_NOT_MODIFIED){
		    	  // A 304 yields null JSON, so callers treat it as if no update info was received.
		    	  Logger.logDebug("UpdaterHelper", "statusCode==304");
		    	  HipReporter.resetCounters();
		      }
		      else if (retryCount < 3 && status == 493) {
	          // Status 493 retries only while retryCount is below 3; starting from 0, that allows
	          // at most four requests in total.
	          HipReporter.resetCounters();
	          retry = true;
	        } else {
	      HipReporter.resetCounters();
	        }
	    } catch (IOException e) {
	      Logger.logWarnThrowable("UpdaterHelper", "Error", e);
	      // IO failures are logged and propagate without any retry.
	      throw e;
	    } catch (JSONException e) {
			e.printStackTrace();
			// A malformed body retries under the same limit of three extra attempts.
			retry = retryCount < 3;
		} finally {
	      // Closed before any recursive retry, so each attempt opens and releases its own request.
	      request.close();
	    }
	    if (retry) {
	    	json = fetchUpdateJsonWithRetry(reUrl, retryCount + 1);
	    }
		return json;
	  }
  
  /**
   * Stores the cancel count that handleServerInfo compares against 3 when deciding whether to
   * prompt on automatic checks.
   */
  public static void setUpdateCancelTime(Context ctx,int num) {
	  PreferenceManager.getDefaultSharedPreferences(ctx).edit()
      .putInt("UPDATE_CANCEL_TIME", num).commit();
	}
  
  public static int getUpdateCancelTime(Context ctx) {
	  return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("UPDATE_CANCEL_TIME", 0);
  }
  
  
  public static long getUpdateDate(Context context){
		// -1 means no automatic check has been stamped, which isUpdateCheckDue treats as due.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("UPDATE_DATE", -1);
	}
	public static void setUpdateDate(Context context, long date) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("UPDATE_DATE", date).commit();
	}

	public static String getUpdateMd5(Context ctx){
		// Null until a server response is handled, and a null or empty value makes package
		// verification fail.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("UPDATE_MD5", null);
	}
	
	public static void setUpdateMd5(Context ctx, String md5) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("UPDATE_MD5", md5).commit();
	}
	
	public static String getUpdateUrl(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("UPDATE_URL", null);
	}
	
	public static void setUpdateUrl(Context ctx, String urlVal) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("UPDATE_URL", urlVal).commit();
	}

	public static boolean verifyUpgradePackage(Context context, String filePath,long downloadId) {
	    boolean bVerifyResult = false;
	    // Rejects an empty or nonexistent path, then any file whose name does not end in .apk,
	    // compared case-insensitively.
	    if(TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()){
	      Logger.logDebug("UpdaterHelper", "invalid upgrade package:" + filePath);
	      return bVerifyResult;
	    } else if(!filePath.toLowerCase().endsWith(".apk")){
	    	Logger.logDebug("UpdaterHelper", "invalid upgrade package:" + filePath);
	      return bVerifyResult;
	    }

	    String strMd5 = UpdaterHelper.getUpdateMd5(context);
	    String strVerify = FileHasher.getFileMd5(filePath);

	    Logger.logDebug("UpdaterHelper", String.format("verify upgrade apk's MD5:get:%s, expect:%s", new Object[] { strVerify,strMd5 }));
	    // Both digests must be non-empty and equal ignoring case, so an uppercase and a lowercase
	    // hex form of the same hash match. Only then are the signatures checked.
	    if (!TextUtils.isEmpty(strVerify) && !TextUtils.isEmpty(strMd5) && strVerify.equalsIgnoreCase(strMd5)) {
	      bVerifyResult = hasMatchingSignature(context, filePath);
	      if (!bVerifyResult) {
	        Logger.logDebug("UpdaterHelper", "upgrade package signature mismatch:" + filePath);
	      }
	    }

	    return bVerifyResult;
	  }

	private static boolean hasMatchingSignature(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, carry no signatures, or declare a package name
		// other than this app's.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two Signature arrays element by element in order, so the
			// count and order of certificates must match too.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void scheduleVerifyDownload(Context context,	long downloadId) {
		UpdateHandler handler = new UpdateHandler(context);
	    // The verification result reaches the handler as a message with what 10004.
	    FaviconLoader.getInstance().verifyDownload(downloadId, handler);
	}
	
	public static void startUpdateCheck(Context context,boolean bAutoTask) {
	    Logger.logDebug("UpdaterHelper", "start run  update, auto=" + bAutoTask);
	    UpdateHandler handler = new UpdateHandler(context);
	    FaviconLoader.getInstance().checkUpdate(bAutoTask, handler);
	}
	
	
	public static boolean verifyDownloadById(Context context, long downloadId){
		boolean bCheck = false;
		Uri uri = ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, downloadId);
        Cursor dowmloadCursor = context.getContentResolver().query(uri, null, null, null, null);
        if(dowmloadCursor != null && dowmloadCursor.moveToFirst()){
        	// The _data column supplies the file path. A missing row or null cursor leaves the
        	// result false.
        	String filePath = dowmloadCursor.getString(dowmloadCursor.getColumnIndex("_data"));
        	bCheck = verifyUpgradePackage(context, filePath, downloadId);
        }
        if(dowmloadCursor != null){
        	dowmloadCursor.close();
        }
		
		return bCheck;
	}
	
	/**
	 * A check is due when none was ever stamped or the last one fell on a different local calendar
	 * day; e.g. 23:50 one day and 00:10 the next counts as due. YEAR is compared too, so the same
	 * day number in another year is not treated as today.
	 */
	public static boolean isUpdateCheckDue(Context context) {
	    boolean bRet = true;
	    long checkTime = UpdaterHelper.getUpdateDate(context);
	    if (checkTime != -1) {
	      Calendar oldCalander = Calendar.getInstance();
	      Calendar nowCalander = Calendar.getInstance();
	      oldCalander.setTimeInMillis(checkTime);
	      Logger.logDebug("UpdaterHelper", "last update time " + oldCalander.getTime());
	      bRet = oldCalander.get(Calendar.YEAR) != nowCalander.get(Calendar.YEAR)
	    		  || oldCalander.get(Calendar.DAY_OF_YEAR) != nowCalander.get(Calendar.DAY_OF_YEAR);
	      if(!bRet)
	    	  Logger.logDebug("UpdaterHelper", " same day from last update .");
	    }
	    return bRet;
	  }
	
	/**
	 * Entry point for automatic checks. Because automatic results stamp the date, this starts at
	 * most one check per calendar day once a result has arrived.
	 */
	public static void checkForUpdate(Context context) {
	    if (isUpdateCheckDue(context)) {
	      startUpdateCheck(context, true);
	    }
	  }

}

/*
 * Gathers usage counters from StatisticsManager and uploads them to a server endpoint at most once
 * per 24 hours. scheduleUpload posts message 0 after ten seconds, and ReportHandler turns it into
 * an UploadTask. That task calls runUpload only once a day has passed since the last saved run.
 * runUpload copies current settings into StatisticsManager as 0/1 flags. sendAndClean then builds
 * one URL per record chunk, sends each through a new HTTP client and clears the stored records
 * only when every send succeeds. The query suffix and endpoint are static, so all instances share
 * them.
 */
package com.qihoo.padbrowser.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.AlipayRequestFactory;
import com.qihoo.padbrowser.dialogs.Encoder;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.settings.BrowserSettings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

public class HipReporter {
	/**
	 * Set true by runUpload when it finishes. UploadTask reads it afterwards to choose a one-hour
	 * retry or the next daily run, then resets it to false.
	 */
	boolean uploadSuccess = false;
	public static String TAG = HipReporter.class.getSimpleName();
	private Context context;
	/**
	 * 24 hours (24 × 60 × 60 × 1000). It is the minimum gap between saved runs and the delay
	 * before the next run after a successful one.
	 */
	int uploadIntervalMs = 86400000;
	/**
	 * Built with the no-argument Handler constructor, so a HipReporter must be created on a thread
	 * that has a Looper; messages run on that thread.
	 */
	Handler handler = new ReportHandler(this);

	/**
	 * Query suffix built once by buildQueryString and reused by every later call and instance.
	 */
	private static String commonParams = null;
	/**
	 * Replaced by the string resource whenever a HipReporter is constructed, so the static URL
	 * builders see the resource value only once an instance exists.
	 */
	private static String serverEndpoint = "127.0.0.1";

	public HipReporter(Context context) {
		this.context = context;
		serverEndpoint = context.getString(R.string.u_logserverendpoint);
	}

	/**
	 * Returns "urv=1&urt=<reportType>&" followed by the cached common parameters; for example,
	 * "hipt" gives "urv=1&urt=hipt&vern=...&cm=...". reportType is inserted without URL encoding.
	 * Any exception is printed and yields an empty string.
	 */
	private static String buildQueryString(String reportType) {
		try {
			// Built only while empty, so app and device values are read once per process. Every
			// value except verc and cm is URL-encoded as UTF-8.
			if (TextUtils.isEmpty(commonParams)) {
				commonParams = "";
				commonParams = commonParams + "vern="
						+ URLEncoder.encode(AppConfig.getInstance().getVersionName(), "UTF-8") + "&";
				commonParams = commonParams + "verc=" + AppConfig.getInstance().getVersionCode() + "&";
				commonParams = commonParams + "plat="
						+ URLEncoder.encode(AppConfig.getInstance().getPlatform(), "UTF-8") + "&";
				commonParams = commonParams + "osver="
						+ URLEncoder.encode(AppConfig.getInstance().getOsVersion(), "UTF-8") + "&";
				commonParams = commonParams + "mdl="
						+ URLEncoder.encode(AppConfig.getInstance().getModel(), "UTF-8") + "&";
				commonParams = commonParams + "dip="
						+ URLEncoder.encode(AppConfig.getInstance().getDeviceId(), "UTF-8") + "&";
				commonParams = commonParams + "chl="
						+ URLEncoder.encode(AppConfig.getInstance().getChannel(), "UTF-8") + "&";
				commonParams = commonParams + "cm="
						+ AppConfig.getInstance().getCmParam();
			}
			return "urv" + "=" + "1" + "&" + "urt" + "=" + reportType + "&"
					+ commonParams;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Stored with commit(), which writes synchronously; this runs inside the background upload
	 * task.
	 */
	private void saveLastRunTime(long time) {
		PreferenceManager.getDefaultSharedPreferences(this.context).edit()
				.putLong("UXDATA_REPORTOR_LAST_RUN_TIME", time)
				.commit();
	}

	/**
	 * Copies current browser settings into StatisticsManager as 0/1 flags so they travel with the
	 * next upload. getClearOptions must return at least five entries, since indexes 0 to 4 are
	 * read.
	 */
	private final void applySettings(Context context) {
		// 获取共享的实例
		BrowserSettings settings = BrowserSettings.getInstance();
		StatisticsManager statisticsManager = StatisticsManager.getInstance();

		boolean downloadSafe = settings.isDownloadSafeEnabled();
		boolean shoppingSafe = settings.isShoppingSafeEnabled();
		boolean networkSafe = settings.isSiteSafeEnabled();

		statisticsManager.setValue(EventKeys.CLOUD_SAFE_NETWORK, networkSafe ? 1 : 0);
		statisticsManager.setValue(EventKeys.CLOUD_SAFE_SHOPPING, shoppingSafe ? 1 : 0);
		statisticsManager.setValue(EventKeys.CLOUD_SAFE_DOWNLOAD, downloadSafe ? 1 : 0);

		// 设置默认UA
		String uaMode = settings.getBrowserUa();
		// getBrowserUa() must return non-null, since equals is called on it. The same holds
		// for the text encoding below.
		statisticsManager.setValue(EventKeys.UA_PC_MODE, uaMode.equals("desktop") ? 1 : 0);
		statisticsManager.setValue(EventKeys.UA_MOBILE_MODE, uaMode.equals("phone") ? 1 : 0);

		// 清除各种浏览痕迹
		boolean[] clearOptions = settings.getClearOptions(context);
		// 浏览历史
		statisticsManager.setValue(EventKeys.CLEAR_TRACES_HISTORY, clearOptions[0] ? 1 : 0);
		// 搜索历史
		statisticsManager.setValue(EventKeys.CLEAR_TRACES_SEARCH_HISTORY, clearOptions[1] ? 1 : 0);
		// 文件缓存
		statisticsManager.setValue(EventKeys.CLEAR_TRACES_BROWSER_CACHE, clearOptions[2] ? 1 : 0);
		// Cookie
		statisticsManager.setValue(EventKeys.CLEAR_TRACES_COOKIES, clearOptions[3] ? 1 : 0);
		// 保存的密码
		statisticsManager.setValue(EventKeys.CLEAR_TRACES_PASSWORDS, clearOptions[4] ? 1 : 0);

		// 加载图片
		boolean showImages = settings.isLoadImages();
		statisticsManager.setValue(EventKeys.SHOW_IMAGES_ON, showImages ? 1 : 0);
		// SHOW_IMAGES_ON and SHOW_IMAGES_OFF are exact complements, so exactly one of them is 1.
		statisticsManager.setValue(EventKeys.SHOW_IMAGES_OFF, showImages ? 0 : 1);

		// 设置默认新窗口打开方式
		String openMode = settings.getOpenUrlWay();
		// Calling equals on the literal tolerates a null mode. In that case all four flags become
		// 0, just as for any value other than default, current, new and newbg.
		statisticsManager.setValue(EventKeys.MULTI_TAB_OPEN_FROM_SITE,
				"default".equals(openMode) ? 1 : 0);
		statisticsManager.setValue(EventKeys.MULTI_TAB_OPEN_CURRENT_PAGE,
				"current".equals(openMode) ? 1 : 0);
		statisticsManager.setValue(EventKeys.MULTI_TAB_OPEN_NEW_WINDOW,
				"new".equals(openMode) ? 1 : 0);
		statisticsManager.setValue(EventKeys.MULTI_TAB_OPEN_BACKGROUND_WINDOW,
				"newbg".equals(openMode) ? 1 : 0);

		// 设置默认编码方式
		String encoding = settings.getDefaultTextEncoding();
		// Only the exact, case-sensitive "GBK" counts as default; "gbk" or any other encoding sets
		// the non-default flag instead.
		statisticsManager.setValue(EventKeys.TEXT_ENCODING_DEFAULT, encoding
				.equals("GBK") ? 1 : 0);
		statisticsManager.setValue(EventKeys.TEXT_ENCODING_SWITCH_NON_DEFAULT,
				encoding.equals("GBK") ? 0 : 1);
	}

	/**
	 * Builds a "nort" query carrying the average use duration as at2 and total page views as pv1,
	 * e.g. "urv=1&urt=nort&<common>&at2=<value>&pv1=<value>".
	 */
	public static String buildReportParams() {
		String params = buildQueryString("nort") + "&" + "at2" + "="
				+ StatisticsManager.getInstance().getValue(EventKeys.AVG_BROWSER_USE_DURATION);
		return params + "&" + "pv1" + "="
				+ StatisticsManager.getInstance().getValue(EventKeys.TOTAL_PV);
	}

	/**
	 * Clears the same two values that buildReportParams sends and that collectPendingRecords
	 * strips from the per-date records.
	 */
	public static void resetCounters() {
		StatisticsManager.getInstance().clearValue(EventKeys.AVG_BROWSER_USE_DURATION);
		StatisticsManager.getInstance().clearValue(EventKeys.TOTAL_PV);
	}

	private long getLastRunTime() {
		// Starts at 0, which is the result when no run was ever saved or the read throws.
		// getNextUploadTime is then 86400000, long past, so the first check uploads at once.
		long lastRunTime = 0L;
		try {
			lastRunTime = PreferenceManager.getDefaultSharedPreferences(this.context)
					.getLong("UXDATA_REPORTOR_LAST_RUN_TIME", lastRunTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastRunTime;
	}

	/**
	 * Moves the time check and upload off the calling thread; ReportHandler calls this for
	 * messages 0 and 1.
	 */
	final void startUpload() {
		new UploadTask(this).execute(new Void[0]);
	}

	/**
	 * Turns StatisticsManager's date-to-(action-to-count) tables into text records, one or more
	 * per date. Each record is "date-<date>," plus "action-count" entries joined by "_". For
	 * example, date d with a=3 and b=5 gives "date-d,a-3_b-5". Entry order follows Hashtable
	 * enumeration.
	 */
	private List collectPendingRecords() {
		Hashtable recordsByDate = StatisticsManager.getInstance().getRecordsByDate(this.context);
		if ((recordsByDate != null) && (recordsByDate.keySet() != null)) {
			Iterator dateIterator = recordsByDate.keySet().iterator();
			while (dateIterator.hasNext()) {
				// The average-duration and total-page-view keys are removed from each date's table
				// before building, so they never appear in hip records.
				String date = (String) dateIterator.next();
				((Hashtable) recordsByDate.get(date))
						.remove(EventKeys.AVG_BROWSER_USE_DURATION.getKey());
				((Hashtable) recordsByDate.get(date))
						.remove(EventKeys.TOTAL_PV.getKey());
			}
		}
		ArrayList records = new ArrayList();
		if (recordsByDate != null) {
			Enumeration dates = recordsByDate.keys();
			while (dates.hasMoreElements()) {
				String date = (String) dates.nextElement();
				String prefix = "date" + "-" + date + ",";
				Hashtable counts = (Hashtable) recordsByDate
						.get(date);
				String record = "";
				if (counts != null) {
					Enumeration actions = counts.keys();
					while (actions.hasMoreElements()) {
						String action = (String) actions.nextElement();
						// Each count must be an Integer, or the cast throws.
						String entry = action + "-"
								+ ((Integer) counts.get(action)).intValue();
						if (!record.equals("")) {
							record = record + "_" + entry;
						} else {
							record = record + entry;
						}
						// Split long records so that each upload URL stays short
						if (record.length() <= 1900)
							continue;
						// The length is checked after appending, so a flushed record exceeds 1900
						// characters by up to one entry. The next entry starts a fresh record with
						// the same date prefix.
						records.add(prefix + record);
						record = "";
					}
					// Emits the unflushed tail; a date with no actions adds nothing.
					if (!TextUtils.isEmpty(record)) {
						records.add(prefix + record);
					}
				}
			}
		}
		return records;
	}

	private static String getServerEndpoint() {
		return serverEndpoint;
	}

	public long getNextUploadTime() {
		// Last saved run plus 24 hours; UploadTask skips runUpload while the current time is
		// earlier.
		return getLastRunTime() + uploadIntervalMs;
	}

	public void scheduleUpload() {
		// Message 0 reaches ReportHandler ten seconds later and starts an UploadTask.
		Message message = this.handler.obtainMessage(0);
		this.handler.sendMessageDelayed(message, 10000L);
		Logger.logDebug(TAG, "hip running");
	}

	public void runUpload() {
		// Reset so the flag reports only this run.
		this.uploadSuccess = false;
		NetworkInfo networkInfo = ((ConnectivityManager) this.context
				.getSystemService("connectivity")).getActiveNetworkInfo();
		// applySettings and sendAndClean run only when a network is available; otherwise nothing
		// is sent.
		if ((networkInfo != null) && (networkInfo.isAvailable())) {
			applySettings(this.context);
			sendAndClean();
		}
		// Saved and flagged as done whether or not a network was available or the sends got HTTP
		// 200. The next attempt therefore waits a full 24 hours rather than taking the one-hour
		// retry.
		saveLastRunTime(new Date().getTime());
		this.uploadSuccess = true;
	}

	public void sendAndClean() {
		try {
			boolean success = false;
			if (StatisticsManager.getInstance().hasPendingData()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				Iterator urlIterator = buildUploadUrls().iterator();
				// If data is pending but no URL was built, success starts false and the records
				// stay stored.
				success = urlIterator.hasNext();
				try {
					while (urlIterator.hasNext()) {
						String url = (String) urlIterator.next();
						HttpResponse response = httpClient.execute(AlipayRequestFactory.createRequest(this.context, url));
						if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
							success = false;
						}
						// The reply is released so the client's one connection can take the next request.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					}
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			} else {
				success = true;
			}
			// Records are cleared if every URL got HTTP 200 or nothing was pending. An exception
			// skips the clearing and is only logged.
			if (success) {
				StatisticsManager.getInstance().clearRecords(this.context,
						new EventKey[] { EventKeys.AVG_BROWSER_USE_DURATION,
								EventKeys.TOTAL_PV });
				Logger.logDebug(TAG, "Clean hip database");
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, e.getMessage());
		}
	}

	public List buildUploadUrls() {
		ArrayList urls = new ArrayList();
		String baseUrl;
		try {
			// Every URL shares the endpoint, "?" and the "hipt" query; each record follows as
			// hip=, encoded by Encoder.encode.
			baseUrl = getServerEndpoint() + "?"
					+ buildQueryString("hipt");
		} catch (Exception e) {
			e.printStackTrace();
			baseUrl = "";
		}
		if (!TextUtils.isEmpty(baseUrl)) {
			Iterator recordIterator = collectPendingRecords().iterator();
			while (recordIterator.hasNext()) {
				String record = (String) recordIterator.next();
				if (!TextUtils.isEmpty(record)) {
					try {
						// A record whose encoding throws is skipped and not sent, while the
						// remaining records still are.
						urls.add(baseUrl + "&" + "hip" + "=" + Encoder.encode(record));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return urls;
	}
}

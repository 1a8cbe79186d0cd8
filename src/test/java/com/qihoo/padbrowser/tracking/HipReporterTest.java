/*
 * Checks the daily hip upload built from recorded counters: the request's fixed fields and
 * date-keyed record, how records are grouped per day and split once they pass 1900 characters, and
 * the once-a-day scheduling. The tests record counters through StatisticsManager or insert rows
 * straight into RecordContract.CONTENT_URI. Each notes how many uploads StatsService already holds
 * before acting and compares against that count, so uploads left from earlier work do not upset
 * the assertions. Scheduling is driven by advancing Robolectric's main looper and by the last-run
 * time kept in the default shared preferences.
 */
package com.qihoo.padbrowser.tracking;

import android.app.Application;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.env.AppEnv;
import com.qihoo.padbrowser.settings.BrowserSettings;
import com.qihoo.padbrowser.stubs.StatsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HipReporterTest extends BrowserTestBase {
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3600000.
	 */
	private static final long HOUR = 3600000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private StatisticsManager stats;

	@Before
	public void optIn() {
		// getInstance hands out one shared manager, so enabling collection here holds for
		// everything the test then records.
		stats = StatisticsManager.getInstance();
		stats.setCollectionEnabled(true);
	}

	/** Ten seconds after the browser starts, the day's counters go to the statistics server. */
	@Test
	public void browserUploadsTheDaysRecords() {
		BrowserActivity browser = start();
		browser.findViewById(R.id.new_tab).performClick();
		stats.record(EventKeys.TOTAL_PV, 3);
		// Taking the count before the upload lets the test pick out the upload this run adds, at
		// index sent.
		int sent = StatsService.getUploads().size();
		// Advancing the main looper by ten seconds reaches the delay after start at which the
		// upload is due.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// The upload clears NEW_TAB once it is sent, so a value of 0 shows the run, which finishes
		// off the main thread, is over.
		waitFor(() -> stats.getValue(EventKeys.NEW_TAB) == 0);
		List<Map<String, String>> uploads = StatsService.getUploads();
		assertEquals(sent + 1, uploads.size());
		Map<String, String> upload = uploads.get(sent);
		AppConfig config = AppConfig.getInstance();
		assertEquals("hipt", upload.get("urt"));
		assertEquals(config.getVersionName(), upload.get("vern"));
		assertEquals(String.valueOf(config.getVersionCode()), upload.get("verc"));
		assertEquals(config.getModel(), upload.get("mdl"));
		assertEquals(config.getDeviceId(), upload.get("dip"));
		String hip = upload.get("hip");
		// The record starts with "date-", today's yyyyMMdd and a comma, which is 5 + 8 + 1 = 14
		// characters; that is why the entries are read from index 14.
		assertTrue(hip, hip.startsWith("date-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ","));
		// Entries are key-count pairs joined by "_", for example "key-1_key-0".
		Set<String> entries = new HashSet<String>(java.util.Arrays.asList(hip.substring(14).split("_")));
		assertTrue(hip, entries.contains(EventKeys.NEW_TAB.getKey() + "-1"));
		// The image setting is sent as two opposite counters taken from the current setting: one
		// of them is 1 and the other is 0.
		boolean images = BrowserSettings.getInstance().isLoadImages();
		assertTrue(hip, entries.contains(EventKeys.SHOW_IMAGES_ON.getKey() + "-" + (images ? 1 : 0)));
		assertTrue(hip, entries.contains(EventKeys.SHOW_IMAGES_OFF.getKey() + "-" + (images ? 0 : 1)));
		assertFalse(hip, hip.contains(EventKeys.TOTAL_PV.getKey()));
		// The page views stay for the update check's summary.
		assertEquals(3, stats.getValue(EventKeys.TOTAL_PV));
		// The "nort" query holds the page views that were kept, so its end carries pv1=3 from the
		// three recorded above.
		assertTrue(HipReporter.buildReportParams().startsWith("urv=1&urt=nort&vern="));
		assertTrue(HipReporter.buildReportParams().endsWith("&pv1=3"));
	}

	private void insert(String key, int count, int date) {
		ContentValues values = new ContentValues();
		values.put("actionname", key);
		values.put("performedtimes", count);
		values.put("date", date);
		app.getContentResolver().insert(RecordContract.CONTENT_URI, values);
	}

	/** One record per day, "date-D,key-count_key-count", cut after it passes 1900 characters; each is sent. */
	@Test
	public void recordsAreChunkedPerDay() throws Exception {
		AppEnv.init(app);
		Set<String> expected = new HashSet<String>();
		// Each key is "9" plus five digits, which is 6 characters; with "-7" and the "_" separator
		// that makes 9 characters per entry. 300 entries give 300 × 9 − 1 = 2699 characters, so
		// this one day has to be split.
		for (int i = 0; i < 300; i++) {
			insert("9" + (10000 + i), 7, 20240101);
			expected.add("20240101:9" + (10000 + i) + "-7");
		}
		// The next two rows are missing from expected, so no record may carry them.
		insert(EventKeys.TOTAL_PV.getKey(), 5, 20240101);
		insert(EventKeys.AVG_BROWSER_USE_DURATION.getKey(), 60, 20240102);
		// This is the same key as the first row of day one but on another date; found keys include
		// the date, so the two stay distinct.
		insert("910000", 2, 20240102);
		expected.add("20240102:910000-2");
		List<?> urls = new HipReporter(app).buildUploadUrls();
		assertEquals(3, urls.size());
		Set<String> found = new HashSet<String>();
		int full = 0;
		for (Object url : urls) {
			String prefix = app.getString(R.string.u_logserverendpoint) + "?urv=1&urt=hipt&vern=";
			assertTrue(url.toString().startsWith(prefix));
			// hip is the last parameter, so dropping everything up to "&hip=" and URL-decoding
			// leaves the raw record.
			String hip = URLDecoder.decode(url.toString().replaceFirst(".*&hip=", ""), "UTF-8");
			String date = hip.substring(5, 13);
			String record = hip.substring(14);
			// The cut is made after the entry that first passes 1900: 211 entries make 1898
			// characters and 212 make 1907, so the first chunk is 1907 long and drops to 1898
			// without its last entry. The rest, 88 entries, make 791 characters.
			if (record.length() > 1900) {
				assertTrue(record.substring(0, record.lastIndexOf('_')).length() <= 1900);
				full++;
			}
			for (String entry : record.split("_")) {
				// add returns false for a repeat, so each date and entry pair may appear in only
				// one chunk.
				assertTrue(entry, found.add(date + ":" + entry));
			}
		}
		assertEquals(expected, found);
		// Only the first chunk of 20240101 passes 1900. The remainder of that day and the single
		// entry of 20240102 stay short.
		assertEquals(1, full);
		// All three are sent, one reply after the other, and then cleared but for the kept counters.
		int sent = StatsService.getUploads().size();
		new HipReporter(app).sendAndClean();
		assertEquals(sent + 3, StatsService.getUploads().size());
		// A null selection counts every row left in the provider.
		assertEquals(2, count(RecordContract.CONTENT_URI, null));
	}

	/** A run waits for 24 hours after the last; one not yet due tries again in an hour. */
	@Test
	public void uploadsOncePerDayWhenOnline() {
		AppEnv.init(app);
		stats.record(EventKeys.NEW_TAB, 1);
		// The last run is set to 23 hours ago, so the run is one hour short of due.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("UXDATA_REPORTOR_LAST_RUN_TIME", System.currentTimeMillis() - 23 * HOUR).commit();
		HipReporter reporter = new HipReporter(app);
		int sent = StatsService.getUploads().size();
		reporter.scheduleUpload();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// No upload has gone out by the time the handler has queued message 1.
		waitFor(() -> reporter.handler.hasMessages(1));
		assertEquals(sent, StatsService.getUploads().size());
		// An hour later the day is over.
		long start = System.currentTimeMillis();
		// The last run is moved to exactly 24 hours before start, so the retry that comes an hour
		// later finds it due.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("UXDATA_REPORTOR_LAST_RUN_TIME", start - 24 * HOUR).commit();
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		waitFor(() -> reporter.handler.hasMessages(0));
		assertEquals(sent + 1, StatsService.getUploads().size());
		// After a run, the next one is due no sooner than 24 hours after it.
		assertTrue(reporter.getNextUploadTime() >= start + 24 * HOUR);
		// The next task on the main looper sits a full day ahead on the uptime clock.
		assertEquals(SystemClock.uptimeMillis() + 24 * HOUR,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
		// Offline nothing is sent or cleared, but the run counts.
		shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
		stats.record(EventKeys.NEW_TAB, 1);
		reporter.runUpload();
		assertEquals(sent + 1, StatsService.getUploads().size());
		// NEW_TAB keeps its 1 because nothing was sent, but uploadSuccess is still true, so the
		// run counts as done.
		assertEquals(1, stats.getValue(EventKeys.NEW_TAB));
		assertTrue(reporter.uploadSuccess);
	}
}

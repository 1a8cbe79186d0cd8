/*
 * Checks how StatisticsManager keeps counters: one row per key and date, summed on repeated
 * records and read back per day through getRecordsByDate or as a total through getValue. It also
 * covers overwriting a counter, clearing it, and dropping everything when collection is turned
 * off. Older days are set up by inserting rows straight into RecordContract.CONTENT_URI, and a
 * @Before step enables collection for each test.
 */
package com.qihoo.padbrowser.tracking;

import android.app.Application;
import android.content.ContentValues;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.env.AppEnv;
import com.qihoo.padbrowser.stubs.StatsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StatisticsManagerTest extends BrowserTestBase {
	/**
	 * This is the same yyyyMMdd form as the integer date column, used as the key of
	 * getRecordsByDate's outer table.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	private final Application app = RuntimeEnvironment.getApplication();
	private StatisticsManager stats;

	@Before
	public void optIn() {
		stats = StatisticsManager.getInstance();
		stats.setCollectionEnabled(true);
	}

	/** Each tab the user opens adds one to today's NEW_TAB counter in statistic.db. */
	@Test
	public void userEventsAreCountedPerDay() {
		BrowserActivity browser = start();
		browser.findViewById(R.id.new_tab).performClick();
		browser.findViewById(R.id.new_tab).performClick();
		Hashtable<String, Hashtable<String, Integer>> records = stats.getRecordsByDate(app);
		assertEquals(Integer.valueOf(2), records.get(TODAY).get(EventKeys.NEW_TAB.getKey()));
	}

	/** Days are kept apart and summed; a value replaces them with one for today; clearing keeps what it is told. */
	@Test
	public void countersByKeyAndDay() {
		AppEnv.init(app);
		ContentValues yesterday = new ContentValues();
		yesterday.put("actionname", EventKeys.NEW_TAB.getKey());
		yesterday.put("performedtimes", 5);
		// The date is stored as an integer in yyyyMMdd form and is a day other than today.
		yesterday.put("date", 20240101);
		app.getContentResolver().insert(RecordContract.CONTENT_URI, yesterday);
		stats.record(EventKeys.NEW_TAB, 2);
		stats.record(EventKeys.NEW_TAB, 1);
		assertEquals(Integer.valueOf(5), stats.getRecordsByDate(app).get("20240101").get(EventKeys.NEW_TAB.getKey()));
		// The two records made today land in one row: 2 + 1 = 3.
		assertEquals(Integer.valueOf(3), stats.getRecordsByDate(app).get(TODAY).get(EventKeys.NEW_TAB.getKey()));
		// getValue adds up every day: 5 from the older day plus 3 from today gives 8.
		assertEquals(8, stats.getValue(EventKeys.NEW_TAB));
		stats.setValue(EventKeys.NEW_TAB, 4);
		// setValue removes the older days and leaves a single row for today.
		assertEquals(1, stats.getRecordsByDate(app).size());
		assertEquals(4, stats.getValue(EventKeys.NEW_TAB));
		stats.clearValue(EventKeys.NEW_TAB);
		assertFalse(stats.hasPendingData());
		stats.record(EventKeys.BACK, 1);
		stats.record(EventKeys.TOTAL_PV, 1);
		// clearRecords keeps only the keys it is given, so BACK drops to 0 while TOTAL_PV keeps
		// its 1.
		stats.clearRecords(app, new EventKey[] { EventKeys.TOTAL_PV });
		assertEquals(0, stats.getValue(EventKeys.BACK));
		assertEquals(1, stats.getValue(EventKeys.TOTAL_PV));
		// runCleanup then removes the kept counter as well, so nothing is left pending.
		stats.runCleanup(app);
		assertFalse(stats.hasPendingData());
	}

	/** Leaving the programme deletes what was collected; after that nothing is counted or sent. */
	@Test
	public void optedOutNothingIsCountedOrSent() {
		AppEnv.init(app);
		stats.record(EventKeys.NEW_TAB, 1);
		assertTrue(stats.hasPendingData());
		stats.setCollectionEnabled(false);
		// Turning collection off deletes the records away from the calling thread, so the test
		// waits for the table to empty.
		waitFor(() -> stats.getRecordsByDate(app).isEmpty());
		stats.record(EventKeys.NEW_TAB, 1);
		stats.setValue(EventKeys.BACK, 1);
		// With collection off, both record and setValue leave the table empty.
		assertEquals(0, stats.getRecordsByDate(app).size());
		ContentValues left = new ContentValues();
		left.put("actionname", EventKeys.BACK.getKey());
		left.put("performedtimes", 1);
		left.put("date", 20240101);
		// A row written straight into the provider after opting out is still not sent by
		// sendAndClean.
		app.getContentResolver().insert(RecordContract.CONTENT_URI, left);
		int sent = StatsService.getUploads().size();
		new HipReporter(app).sendAndClean();
		assertEquals(sent, StatsService.getUploads().size());
	}
}

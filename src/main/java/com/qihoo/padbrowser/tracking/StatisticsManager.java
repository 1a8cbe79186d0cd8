package com.qihoo.padbrowser.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qihoo.padbrowser.env.AppEnv;
import com.qihoo.padbrowser.settings.BrowserSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Keeps the usage counters in UXDataProvider: one row per event key and day (date yyyyMMdd), whose
 * performedtimes is that day's count. Nothing is counted while the user is out of the programme
 * (BrowserSettings.isAnalyticsEnabled, or setCollectionEnabled) or before AppEnv.init.
 */
public class StatisticsManager {
	private static final String BY_KEY_AND_DATE = "actionname=? AND date=?";
	private static StatisticsManager instance;
	/** The choice taken on the install statement before it is stored; null: the stored choice. */
	private Boolean collectionEnabled;

	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	private boolean isCollectionEnabled() {
		return collectionEnabled != null ? collectionEnabled : BrowserSettings.getInstance().isAnalyticsEnabled();
	}

	/** Leaving the programme deletes what was collected, in the background. */
	public void setCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		if (!enabled && AppEnv.getContext() != null) {
			new CleanupTask(this, AppEnv.getContext()).execute();
		}
	}

	/** Adds count to today's counter of the key. */
	public void record(EventKey key, int count) {
		store(key, count, false);
	}

	/** Sets a single value, such as a setting's state: the key's counters become value, today. */
	public void setValue(EventKey key, int value) {
		store(key, value, true);
	}

	private synchronized void store(EventKey key, int count, boolean replace) {
		Context context = AppEnv.getContext();
		if (context == null || !isCollectionEnabled()) {
			return;
		}
		if (replace) {
			clearValue(key);
		}
		String[] args = { key.getKey(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) };
		ContentValues values = new ContentValues();
		Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI,
				new String[] { "performedtimes" }, BY_KEY_AND_DATE, args, null);
		try {
			if (cursor.moveToFirst()) {
				values.put("performedtimes", cursor.getInt(0) + count);
				context.getContentResolver().update(RecordContract.CONTENT_URI, values, BY_KEY_AND_DATE, args);
			} else {
				values.put("actionname", args[0]);
				values.put("performedtimes", count);
				values.put("date", Integer.valueOf(args[1]));
				context.getContentResolver().insert(RecordContract.CONTENT_URI, values);
			}
		} finally {
			cursor.close();
		}
	}

	/** The key's counters of all days summed. */
	public synchronized int getValue(EventKey key) {
		int value = 0;
		Cursor cursor = AppEnv.getContext().getContentResolver().query(RecordContract.CONTENT_URI,
				new String[] { "performedtimes" }, "actionname=?", new String[] { key.getKey() }, null);
		while (cursor.moveToNext()) {
			value += cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	public synchronized void clearValue(EventKey key) {
		AppEnv.getContext().getContentResolver().delete(RecordContract.CONTENT_URI, "actionname=?",
				new String[] { key.getKey() });
	}

	/** Every counter: date -> (key -> count). */
	public synchronized Hashtable<String, Hashtable<String, Integer>> getRecordsByDate(Context context) {
		Hashtable<String, Hashtable<String, Integer>> records = new Hashtable<String, Hashtable<String, Integer>>();
		Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI,
				new String[] { "date", "actionname", "performedtimes" }, null, null, null);
		while (cursor.moveToNext()) {
			if (!records.containsKey(cursor.getString(0))) {
				records.put(cursor.getString(0), new Hashtable<String, Integer>());
			}
			records.get(cursor.getString(0)).put(cursor.getString(1), cursor.getInt(2));
		}
		cursor.close();
		return records;
	}

	/** Whether records wait to be sent: never while the user is out of the programme. */
	public synchronized boolean hasPendingData() {
		Context context = AppEnv.getContext();
		if (!isCollectionEnabled()) {
			return false;
		}
		Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI,
				new String[] { "actionname" }, null, null, null);
		boolean pending = cursor.getCount() > 0;
		cursor.close();
		return pending;
	}

	/** Deletes every counter except those of the keys kept. */
	public synchronized void clearRecords(Context context, EventKey[] keep) {
		String[] args = new String[keep.length];
		StringBuilder selection = new StringBuilder("actionname NOT IN (");
		for (int i = 0; i < keep.length; i++) {
			args[i] = keep[i].getKey();
			selection.append(i == 0 ? "?" : ",?");
		}
		context.getContentResolver().delete(RecordContract.CONTENT_URI, selection.append(')').toString(), args);
	}

	void runCleanup(Context context) {
		clearRecords(context, new EventKey[0]);
	}
}

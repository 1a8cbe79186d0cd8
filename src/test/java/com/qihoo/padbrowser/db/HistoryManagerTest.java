package com.qihoo.padbrowser.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = context.getContentResolver();

	/** Every history row as "url title visits type", in id order. */
	private List<String> rows() {
		Cursor c = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS, null, null, "_id");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(2) + " " + c.getString(1) + " " + c.getInt(3) + " " + c.getInt(7));
		}
		c.close();
		return rows;
	}

	private void insert(String url, int visits, long created, int type) {
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("title", url.substring(7));
		v.put("visits", visits);
		v.put("created", created);
		v.put("type", type);
		cr.insert(HistoryContract.HISTORY_URI, v);
	}

	@Test
	public void recordVisitMatchesUrlVariants() {
		// Home-page presets: a typed visit makes one history, a followed link leaves the other.
		insert("http://www.sina.com.cn", 1, System.currentTimeMillis(), 4);
		insert("http://www.baidu.com", 1, System.currentTimeMillis(), 4);
		HistoryManager.recordVisit(cr, "http://www.sina.com.cn", "Sina", true);
		HistoryManager.recordVisit(cr, "www.baidu.com", "Baidu", false);
		HistoryManager.recordVisit(cr, "http://www.example.com/a", "A", true);
		// Without scheme or www it is the same page: one row, one more visit, the title kept.
		HistoryManager.recordVisit(cr, "example.com/a", null, true);
		HistoryManager.recordVisit(cr, "http://example.com/a", "A2", false);
		// https pages match only their https forms.
		HistoryManager.recordVisit(cr, "https://example.com/a", "", false);
		HistoryManager.recordVisit(cr, "https://www.example.com/a", null, true);
		// A quote in the address is part of the URL, not of the SQL.
		HistoryManager.recordVisit(cr, "http://q.example.com/it's", "Q", false);
		HistoryManager.recordVisit(cr, "http://q.example.com/it's", "Q", false);
		assertEquals(Arrays.asList("http://www.sina.com.cn Sina 2 1", "http://www.baidu.com Baidu 1 4",
				"http://www.example.com/a A2 2 1", "https://example.com/a example.com 1 1",
				"http://q.example.com/it's Q 0 1"), rows());
	}

	@Test
	public void newVisitTrimsFiveOldestAt250Rows() {
		ContentValues[] many = new ContentValues[250];
		for (int i = 0; i < many.length; i++) {
			many[i] = new ContentValues();
			many[i].put("url", "http://e.example.com/" + i);
			many[i].put("created", 1000 + (i * 7919) % 250);
		}
		cr.bulkInsert(HistoryContract.HISTORY_URI, many);
		// A revisit adds no row, so nothing is trimmed.
		HistoryManager.recordVisit(cr, "http://e.example.com/3", "E", false);
		assertEquals(250, rows().size());
		HistoryManager.recordVisit(cr, "http://new.example.com/", "N", false);
		Cursor c = cr.query(HistoryContract.HISTORY_URI, null, "created < 1005", null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(246, rows().size());
	}

	@Test
	public void clearKeepsTopFrequentVisitsAsPresets() {
		long now = System.currentTimeMillis();
		insert("http://a.example.com", 5, now - 3, 1);
		insert("http://b.example.com", 2, now - 2, 1);
		insert("http://c.example.com", 2, now - 1, 4);
		insert("http://d.example.com", 0, now, 1);
		HistoryManager.trimFrequentVisits(context, 2);
		assertEquals(Arrays.asList("http://a.example.com a.example.com 5 4", "http://c.example.com c.example.com 2 4"),
				rows());
		// Nothing to keep: everything goes, with no visited row or with none kept.
		HistoryManager.trimFrequentVisits(context, 0);
		assertEquals(Collections.emptyList(), rows());
		insert("http://d.example.com", 0, now, 1);
		HistoryManager.trimFrequentVisits(context, 8);
		assertEquals(Collections.emptyList(), rows());
	}
}

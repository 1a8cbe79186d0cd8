/*
 * Reads the frequent-visit count once from an integer resource and shares it through a static
 * instance; init must run with a Context before getInstance, which returns null until then.
 */
package com.qihoo.padbrowser.component;

import android.content.Context;

import com.qihoo.padbrowser.R;

/**
 * Holds the frequent visit configuration read from resources.
 *
 */
public class FrequentVisitConfig {
	private static FrequentVisitConfig instance = null;

	public final int frequentVisitNumber;
	

	private FrequentVisitConfig(Context context) {
		frequentVisitNumber = context.getResources().getInteger(
				R.integer.frequent_visit_number);
	}

	public static final FrequentVisitConfig getInstance() {
		return instance;
	}

	public static void init(Context context) {
		// Each call builds a new instance and reads the resource again.
		instance = new FrequentVisitConfig(context);
	}

}

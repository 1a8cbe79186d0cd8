/*
 * Lets a tap anywhere on a row of the clear-data dialog flip that row's checkbox. One instance
 * serves all five rows and picks the box from the clicked view's id.
 */
package com.qihoo.padbrowser.dialogs;

import android.view.View;
import android.widget.CheckBox;

import com.qihoo.padbrowser.R;

final class ClearAllToggleListener implements View.OnClickListener {
	final CheckBox historyBox;
	final CheckBox searchHistoryBox;
	final CheckBox cacheBox;
	final CheckBox cookieBox;
	final CheckBox passwordBox;
	ClearAllToggleListener(final CheckBox mHistoryCb,
			final CheckBox mSearchCb, final CheckBox mCacheCb,
			final CheckBox mCookieCb, final CheckBox mPwdCb) {
		historyBox = mHistoryCb;
		searchHistoryBox = mSearchCb;
		cacheBox = mCacheCb;
		cookieBox = mCookieCb;
		passwordBox = mPwdCb;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// setChecked fires the box's change listener, so the positive button state updates as
		// well; clicks from views with any other id do nothing.
		case R.id.clear_history_container:
			historyBox.setChecked(!historyBox.isChecked());
			break;
		case R.id.clear_search_history_container:
			searchHistoryBox.setChecked(!searchHistoryBox.isChecked());
			break;
		case R.id.clear_cache_container:
			cacheBox.setChecked(!cacheBox.isChecked());
			break;
		case R.id.clear_cookie_container:
			cookieBox.setChecked(!cookieBox.isChecked());
			break;
		case R.id.clear_password_container:
			passwordBox.setChecked(!passwordBox.isChecked());
			break;
		}
	}
}

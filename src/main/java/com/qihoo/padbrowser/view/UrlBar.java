package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.db.OmniboxContract;
import com.qihoo.padbrowser.db.PopularSitesManager;
import com.qihoo.padbrowser.db.SearchesContract;
import com.qihoo.padbrowser.items.HistoryEntry;
import com.qihoo.padbrowser.search.SearchEngineManager;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import java.util.List;

/**
 * The header row under the tab strip: back and forward, the URL box, the search box with its
 * engine, the popup buttons and the page progress. A tap on a box's display swaps it for its input
 * (UrlBarSwitchListener) while the search box's width animates (UrlBarWidthListener); Go or a
 * picked suggestion loads in the current tab, and losing focus swaps back.
 */
public class UrlBar extends RelativeLayout implements View.OnClickListener,
		View.OnFocusChangeListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, FilterQueryProvider,
		SimpleCursorAdapter.CursorToStringConverter {

	/** The popular-site rows take the first columns of the provider's suggestion cursor. */
	private static final String[] SUGGESTION_COLUMNS = { "_id", "suggest_intent_action",
			"suggest_intent_data", "suggest_text_1" };

	UrlInputView urlInputView;
	UrlInputView searchInputView;
	TextView urlDisplayView;
	View searchDisplayView;
	View urlInputContainer;
	View searchInputContainer;
	private final View searchBox;
	private final ImageView engineView;
	private final ProgressBar progressBar;
	private final BrowserActivity activity;

	public UrlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BrowserActivity) context;
		inflate(context, R.layout.url_bar, this);
		urlInputView = (UrlInputView) findViewById(R.id.url_input);
		searchInputView = (UrlInputView) findViewById(R.id.search_input);
		urlDisplayView = (TextView) findViewById(R.id.url_display);
		searchDisplayView = findViewById(R.id.search_display);
		urlInputContainer = findViewById(R.id.url_input_container);
		searchInputContainer = findViewById(R.id.search_input_container);
		searchBox = findViewById(R.id.search_box);
		engineView = (ImageView) findViewById(R.id.search_engine);
		progressBar = (ProgressBar) findViewById(R.id.url_progress);
		for (int id : new int[] { R.id.url_back, R.id.url_forward, R.id.url_display,
				R.id.search_display, R.id.search_engine, R.id.url_menu, R.id.url_safe,
				R.id.url_brightness, R.id.url_history, R.id.url_bookmark }) {
			findViewById(id).setOnClickListener(this);
		}
		for (UrlInputView input : new UrlInputView[] { urlInputView, searchInputView }) {
			input.setOnFocusChangeListener(this);
			input.setOnEditorActionListener(this);
		}
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_list_item_2, null,
				new String[] { "suggest_text_1", "suggest_intent_data" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		adapter.setFilterQueryProvider(this);
		adapter.setCursorToStringConverter(this);
		urlInputView.setAdapter(adapter);
		urlInputView.setOnItemClickListener(this);
		setEngine(SearchEngineManager.getCurrentEngine(context));
	}

	public void setUrl(String url) {
		urlDisplayView.setText(url);
	}

	public void setIcon(int resId) {
		urlDisplayView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		progressBar.setVisibility(progress < 100 ? VISIBLE : INVISIBLE);
	}

	public void setEngine(int position) {
		engineView.setImageResource(SearchEnginePopupView.searchIcons[position]);
	}

	/**
	 * Animates the search box to the given width, then shows or hides the input in container.
	 */
	private void switchInput(boolean show, View container, int widthRes) {
		urlInputView.setEnabled(false);
		searchInputView.setEnabled(false);
		ValueAnimator animator = ValueAnimator.ofInt(searchBox.getLayoutParams().width,
				getResources().getDimensionPixelSize(widthRes));
		animator.addUpdateListener(new UrlBarWidthListener(this, searchBox));
		animator.addListener(new UrlBarSwitchListener(this, show, container));
		animator.start();
	}

	private void hideInput(View input) {
		View container = (View) input.getParent();
		if (container.getVisibility() == VISIBLE) {
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(), 0);
			switchInput(false, container, R.dimen.main_search_width);
			post(new UrlBarHideTask(this));
		}
	}

	/**
	 * Typed text that looks like a web address opens as one; anything else, and all text from
	 * the search box, goes to the chosen engine.
	 */
	private void go(TextView input) {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		String url;
		if (input == urlInputView && Patterns.WEB_URL.matcher(text).matches()) {
			url = URLUtil.guessUrl(text);
			StatisticsManager.getInstance().record(EventKeys.URL_INPUT_VISIT, 1);
		} else {
			url = SearchEngineManager.getSearchUrl(getContext(), text);
			StatisticsManager.getInstance().record(EventKeys.SEARCH_DIRECT_ON_INPUT, 1);
			ContentValues search = new ContentValues();
			search.put("search", text);
			search.put("date", System.currentTimeMillis());
			getContext().getContentResolver().insert(SearchesContract.SEARCHES_URI, search);
		}
		((BrowserTabView) activity.getActiveTab()).fromInput = true;
		activity.loadUrl(url);
		hideInput(input);
	}

	@Override
	public void onClick(View v) {
		Tab tab = activity.getActiveTab();
		switch (v.getId()) {
		case R.id.url_back:
			StatisticsManager.getInstance().record(EventKeys.BACK, 1);
			activity.onBackPressed();
			break;
		case R.id.url_forward:
			if (tab.canGoForward()) {
				StatisticsManager.getInstance().record(EventKeys.FORWARD, 1);
				tab.goBackOrForward(1);
			}
			break;
		case R.id.url_display:
			switchInput(true, urlInputContainer, R.dimen.main_search_width);
			break;
		case R.id.search_display:
			switchInput(true, searchInputContainer, R.dimen.main_search_wide);
			break;
		case R.id.search_engine:
			SearchEnginePopupView engines = new SearchEnginePopupView(activity);
			engines.setActionListener(activity);
			activity.showPopup(v, engines);
			break;
		case R.id.url_menu:
			MainMenuView menu = new MainMenuView(activity);
			menu.setActionListener(activity);
			activity.showPopup(v, menu);
			break;
		case R.id.url_safe:
			activity.showPopup(v, new SaveCenterView(activity));
			break;
		case R.id.url_brightness:
			activity.showPopup(v, new BrightnessView(activity));
			break;
		case R.id.url_history:
			activity.showPopup(v, new BookmarkPanelHost(activity, activity, tab, 1));
			break;
		case R.id.url_bookmark:
			activity.showPopup(v, new BookmarkPanelHost(activity, activity, tab,
					AccountManager.getInstance().isLoggedIn() ? 3 : 2));
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(v, 0);
		} else {
			hideInput(v);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter calls this for both key down and key up; only the down goes.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			go(v);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The input already holds the picked row's URL (convertToString).
		go(urlInputView);
	}

	/**
	 * Suggestions for the typed text: matching popular sites, then the provider's omnibox rows
	 * (history and bookmarks). Runs on the adapter's filter thread.
	 */
	@Override
	public Cursor runQuery(CharSequence constraint) {
		// The input's reset filters with null: nothing to suggest, the old rows stay.
		if (constraint == null) {
			return null;
		}
		MatrixCursor popular = new MatrixCursor(SUGGESTION_COLUMNS);
		List sites = PopularSitesManager.queryPopularSites(getContext(), constraint);
		for (int i = 0; i < sites.size(); i++) {
			HistoryEntry site = (HistoryEntry) sites.get(i);
			popular.addRow(new Object[] { i, null, site.url, site.title });
		}
		String like = "%" + constraint + "%";
		Cursor omnibox = getContext().getContentResolver().query(OmniboxContract.OMNIBOX_URI,
				null, "url LIKE ? OR title LIKE ?", new String[] { like, like }, null);
		return new MergeCursor(new Cursor[] { popular, omnibox });
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(2);
	}
}

package com.qihoo.padbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * The URL bar's text input, for the URL and for the search box.
 */
public class UrlInputView extends AutoCompleteTextView {

	public UrlInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empties the input and closes its suggestions, ready for new input.
	 */
	public void reset() {
		setText(null);
		dismissDropDown();
	}

	/**
	 * Takes the focus (and with it the keyboard, see UrlBar) when its container is shown.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE && isShown()) {
			requestFocus();
		}
	}
}

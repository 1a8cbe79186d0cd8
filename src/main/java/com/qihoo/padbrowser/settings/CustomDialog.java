package com.qihoo.padbrowser.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

/**
 * The browser's dialog: a title, a message or a custom view, and up to two buttons. A button
 * hands the click to its listener, which closes the dialog itself; with no listener the button
 * just closes it.
 */
public class CustomDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final ViewGroup customContainer;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		customContainer = (ViewGroup) findViewById(R.id.dialog_content);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setMessageVisibility(int visibility) {
		messageView.setVisibility(visibility);
	}

	/** Puts a layout under the title; its views can then be found with findViewById. */
	public void setCustomView(int layoutId) {
		customContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, customContainer, true);
		customContainer.setVisibility(View.VISIBLE);
	}

	/** A view set as content goes under the title too, so the dialog keeps its title. */
	@Override
	public void setContentView(View view) {
		customContainer.removeAllViews();
		customContainer.addView(view);
		customContainer.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(R.id.button1, textId, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(R.id.button2, textId, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	public void setPositiveButtonColor(int color) {
		((Button) findViewById(R.id.button1)).setTextColor(color);
	}

	private void setButton(int id, int textId, final DialogInterface.OnClickListener listener,
			final int which) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}
}

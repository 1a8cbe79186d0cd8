/*
 * Popup menu whose six entries either flip a browser setting (rotation lock, night mode, page
 * button) or open another screen or action. Each setting is read from and written to the shared
 * BrowserSettings instance, and each toggle repaints its own icon so it shows the state just
 * written. Clicks are handled only once an action listener has been set, and after any handled
 * click dismissMenu sends that listener a dismiss action code.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.download.ui.DownloadActivity;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.settings.BrowserSettings;
import com.qihoo.padbrowser.settings.MainSettingActivity;

public class MainMenuView extends LinearLayout implements View.OnClickListener {

	private GridCenterItemLayout rotateScreenItem;
	private GridCenterItemLayout nightModeItem;
	private GridCenterItemLayout fastPageItem;
	private LinearLayout settingItem;
	private LinearLayout feedbackItem;
	private LinearLayout downloadItem;
	private ActionListener actionListener;

	public MainMenuView(Context context) {
		super(context);
		// Being clickable, the menu consumes touches on its blank areas, so they do not reach the
		// view behind it.
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.pop_window_menus, this);
		initViews();
	}

	private void initViews() {
		BrowserSettings settings = BrowserSettings.getInstance();

		nightModeItem = (GridCenterItemLayout) findViewById(R.id.night_mode);
		rotateScreenItem = (GridCenterItemLayout) findViewById(R.id.rotate_screen);
		fastPageItem = (GridCenterItemLayout) findViewById(R.id.fast_page);

		nightModeItem.setText(R.string.night_mode);
		rotateScreenItem.setText(R.string.rotate_screen);
		fastPageItem.setText(R.string.fast_page);

		// Icons reflect the stored settings at construction time; for example, a free user
		// orientation shows the rotate-off icon, and night mode on shows the day-mode icon.
		rotateScreenItem
				.setIcon((settings.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER) ? R.drawable.security_rotate_off
						: R.drawable.security_rotate_on);
		nightModeItem
				.setIcon(settings.isNightMode() ? R.drawable.security_center_day_mode
						: R.drawable.security_center_night_mode);

		fastPageItem
				.setIcon(settings.isPageButtonEnabled() ? R.drawable.security_center_page_mode_p
						: R.drawable.security_center_page_mode_d);

		settingItem = (LinearLayout) findViewById(R.id.setting);
		feedbackItem = (LinearLayout) findViewById(R.id.feedback);
		// The entry with id exit is kept as downloadItem, and clicking it opens the download
		// screen.
		downloadItem = (LinearLayout) findViewById(R.id.exit);

		settingItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		downloadItem.setOnClickListener(this);
		rotateScreenItem.setOnClickListener(this);
		nightModeItem.setOnClickListener(this);
		fastPageItem.setOnClickListener(this);
	}

	/**
	 * Sends the same action code that PopWindowContainerClickListener sends when the pop-up
	 * container itself is tapped.
	 */
	public void dismissMenu() {
		// dismiss the menu
		actionListener.onAction(65601549);
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			switch (v.getId()) {
			case R.id.rotate_screen:
				BrowserSettings settings_rotate = BrowserSettings.getInstance();
				// True when the stored orientation is the free user setting, which means this
				// click locks rotation; false means this click unlocks it.
				boolean isRotateOff = (settings_rotate.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER);
				rotateScreenItem
						.setIcon(isRotateOff ? R.drawable.security_rotate_on
								: R.drawable.security_rotate_off);
				// The current configuration orientation is used to lock the screen the way it is
				// held now; for example, a landscape configuration with a free setting stores
				// SCREEN_ORIENTATION_LANDSCAPE.
				int activitiesOrientation = getContext().getResources()
						.getConfiguration().orientation;
				int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				if (isRotateOff) {
					// lock to the current orientation
					if (activitiesOrientation == Configuration.ORIENTATION_PORTRAIT) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} else if (activitiesOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					} else {
						// For any other configuration value the setting stays free, although the
						// lock toast and statistic are still issued.
						orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
					}

					StatisticsManager.getInstance().record(EventKeys.SCREEN_LOCK_ROTATE_OFF, 1);
				} else {
					StatisticsManager.getInstance().record(
							EventKeys.SCREEN_LOCK_ROTATE_ON,
							1);
				}

				ToastHelper.getInstance().show(
						getContext(),
						isRotateOff ? R.string.rotate_screen_close
								: R.string.rotate_screen_open);

				// The stored setting and the listener receive the same orientation value.
				settings_rotate.setScreenOrientation(orientation);

				// switch the screen lock
				actionListener.onAction(65929220, orientation);
				break;
			case R.id.night_mode:
				// The open tabs take the new mode when the menu is dismissed below.
				BrowserSettings settings_night = BrowserSettings.getInstance();
				// This is the new night-mode value; unlike the other toggles, no toast or
				// statistic is issued.
				boolean isNight = !settings_night.isNightMode();
				settings_night.setNightMode(isNight);
				nightModeItem.setIcon(isNight ? R.drawable.security_center_day_mode
						: R.drawable.security_center_night_mode);
				break;
			case R.id.fast_page:
				BrowserSettings settings_page_btn = BrowserSettings.getInstance();
				// Off before the click, so also the new enabled value that the icon shows and that is
				// written below.
				boolean isPageOff = !settings_page_btn.isPageButtonEnabled();
				if (isPageOff) {
					ToastHelper.getInstance().show(getContext(),R.string.page_btn_on);
					StatisticsManager.getInstance().record(EventKeys.PAGE_TURN_ON, 1);
				} else {
					StatisticsManager.getInstance().record(EventKeys.PAGE_TURN_OFF, 1);
					ToastHelper.getInstance().show(getContext(),R.string.page_btn_off);
				}
				fastPageItem
						.setIcon(isPageOff ? R.drawable.security_center_page_mode_p
								: R.drawable.security_center_page_mode_d);
				// Written after the toast and icon, both of which already use the new value.
				settings_page_btn.setPageButtonEnabled(isPageOff);
				break;
			case R.id.setting:
				// Settings and the download screen are started directly from this view's context,
				// not through the action listener.
				Intent intent = new Intent(getContext(),
						MainSettingActivity.class);
				getContext().startActivity(intent);
				break;
			case R.id.feedback:
				// open the feedback screen
				actionListener.onAction(65929221);
				break;
			case R.id.exit:
				getContext().startActivity(new Intent(getContext(),DownloadActivity.class));
				StatisticsManager.getInstance().record(EventKeys.ENTER_DOWNLOAD_CENTER, 1);
				break;
			}
			// Runs after every entry, so every handled click also sends the dismiss action.
			dismissMenu();
		}

	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
}

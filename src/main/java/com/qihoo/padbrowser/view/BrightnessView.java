package com.qihoo.padbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ScreenBrightness;

/**
 * Brightness popup body: an auto check box over a slider (30 + progress). The choice goes to the
 * default prefs ScreenBrightness reads and to the window of the activity that shows it.
 */
public class BrightnessView extends LinearLayout {

	CheckBox autoCheckBox;
	boolean autoBrightness;
	SeekBar seekBar;

	public BrightnessView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Clickable so taps inside the popup do not reach the container's dismiss listener.
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.brightness_view, this);
		autoCheckBox = (CheckBox) findViewById(R.id.brightness_auto);
		seekBar = (SeekBar) findViewById(R.id.brightness_seek);

		autoBrightness = ScreenBrightness.isAutoBrightnessEnabled(context);
		autoCheckBox.setChecked(autoBrightness);
		autoCheckBox.setSelected(autoBrightness);
		seekBar.setProgress(ScreenBrightness.getBrightnessValue(context) - 30);
		seekBar.setEnabled(!autoBrightness);
		autoCheckBox.setOnClickListener(new AutoBrightnessToggleListener(this));
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
	}

	public void setIsAutobrightness(boolean auto) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putBoolean("is_auto_brightness", auto).apply();
		applyStoredBrightness((Activity) getContext());
	}

	/** The stored choice on the activity's window: the system's with auto brightness, else the value chosen. */
	public static void applyStoredBrightness(Activity activity) {
		applyToWindow(activity, ScreenBrightness.isAutoBrightnessEnabled(activity)
				? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: ScreenBrightness.getBrightnessValue(activity) / 255f);
	}

	public void setWindowBrightness(int value) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putInt("bright_value", value).apply();
		applyToWindow((Activity) getContext(), value / 255f);
	}

	private static void applyToWindow(Activity activity, float brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.screenBrightness = brightness;
		window.setAttributes(params);
	}
}

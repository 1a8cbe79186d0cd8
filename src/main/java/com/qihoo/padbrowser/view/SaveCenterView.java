/*
 * Security pop-up with three switches, for site, shopping and download protection, each backed by
 * a BrowserSettings flag. Icons are set from the stored flags on construction. Each tap flips one
 * flag, shows a matching toast, records an on or off statistic and repaints that switch. Unlike
 * the main menu, no action listener is involved, so a tap sends no dismiss action.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.settings.BrowserSettings;

/**
 * 安全中心
 */
public class SaveCenterView extends LinearLayout implements View.OnClickListener {

	private ImageView siteSafeIcon;
	private ImageView downloadSafeIcon;
	private ImageView shoppingSafeIcon;

	public SaveCenterView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Clickable, so touches on blank areas are consumed here rather than reaching the view
		// behind.
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.pop_window_save_center,
				this);

		initViews();
	}

	private void initViews() {
		siteSafeIcon = (ImageView) findViewById(R.id.switch_site_safe);
		downloadSafeIcon = (ImageView) findViewById(R.id.switch_download_safe);
		shoppingSafeIcon = (ImageView) findViewById(R.id.switch_shopping_safe);
		// Click listeners sit on the save_1, save_2 and save_3 views, while the switch icons
		// themselves get none.
		this.findViewById(R.id.save_1).setOnClickListener(this);
		this.findViewById(R.id.save_2).setOnClickListener(this);
		this.findViewById(R.id.save_3).setOnClickListener(this);

		BrowserSettings settings = BrowserSettings.getInstance();

		setSwitchState(downloadSafeIcon, settings.isDownloadSafeEnabled());
		setSwitchState(this.siteSafeIcon, settings.isSiteSafeEnabled());
		setSwitchState(this.shoppingSafeIcon, settings.isShoppingSafeEnabled());
	}

	private void setSwitchState(ImageView icon, boolean open) {
		// Enabled flags show pop_open, and disabled ones show pop_close.
		icon.setImageResource(open ? R.drawable.pop_open
				: R.drawable.pop_close);
	}

	@Override
	public void onClick(View v) {
		BrowserSettings settings = BrowserSettings.getInstance();
		switch (v.getId()) {
		// save_1 toggles site protection, and the toast and statistic follow the new state; for
		// example, off before the tap shows the open toast.
		case R.id.save_1: {
			boolean isOpen_net_cloud = settings.isSiteSafeEnabled();
			settings.setSiteSafeEnabled(!isOpen_net_cloud);
			if (!isOpen_net_cloud) {
				ToastHelper.getInstance().show(getContext(), R.string.net_cloud_protected_open);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_NETWORK_ON, 1);
			} else {
				ToastHelper.getInstance().show(getContext(), R.string.net_cloud_protected_close);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_NETWORK_OFF, 1);
			}
			// The icon rereads the flag just written.
			setSwitchState(this.siteSafeIcon, settings.isSiteSafeEnabled());
			break;
		}

		// save_2 toggles shopping protection the same way.
		case R.id.save_2: {
			boolean isOpen_shop_cloud = settings.isShoppingSafeEnabled();
			settings.setShoppingSafeEnabled(!isOpen_shop_cloud);
			if (!isOpen_shop_cloud) {
				ToastHelper.getInstance().show(getContext(),R.string.pay_clouds_protected_open);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_SHOPPING_ON, 1);
			} else {
				ToastHelper.getInstance().show(getContext(),R.string.pay_clouds_protected_close);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_SHOPPING_OFF, 1);
			}
			setSwitchState(this.shoppingSafeIcon, settings.isShoppingSafeEnabled());
			break;
		}

		case R.id.save_3: {

			boolean isOpen_download_cloud = settings.isDownloadSafeEnabled();
			if (!isOpen_download_cloud) {
				ToastHelper.getInstance().show(getContext(),R.string.download_clouds_protected_open);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_DOWNLOAD_ON, 1);
			} else {
				ToastHelper.getInstance().show(getContext(),R.string.download_clouds_protected_close);
				StatisticsManager.getInstance().record(EventKeys.CLOUD_SAFE_DOWNLOAD_OFF, 1);
			}
			// Unlike the other two cases, the flag is written after the toast and statistic, and
			// the icon uses the computed new value instead of rereading it.
			settings.setDownloadSafeEnabled(!isOpen_download_cloud);
			
			setSwitchState(this.downloadSafeIcon, !isOpen_download_cloud);
			break;
		}
		}
	}
}

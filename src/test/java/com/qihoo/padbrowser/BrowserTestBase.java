package com.qihoo.padbrowser;

import android.preference.PreferenceManager;

import com.qihoo.padbrowser.stubs.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test on a tablet screen with the stub server as the platform proxy and the first
 * run's agreement already accepted; start() opens the browser as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class BrowserTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("SHOWUSERAGREEMENT", false).commit();
	}

	protected BrowserActivity start() {
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}
}

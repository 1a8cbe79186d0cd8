package com.qihoo.padbrowser.component;

import android.app.Activity;

/**
 * The base of the browser's secondary screens.
 */
public class BaseActivity extends Activity {
}

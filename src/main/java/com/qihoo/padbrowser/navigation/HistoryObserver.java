/*
 * A ContentObserver that reacts to history changes not caused by itself. It adds the time since
 * the tracker's startTime to the stored browser use time, then passes that total and the
 * frequent-visit interval to the tracker's recordUseTime. Any exception is printed and swallowed,
 * so a failure never reaches the notifying code.
 */
package com.qihoo.padbrowser.navigation;

import android.database.ContentObserver;

import com.qihoo.padbrowser.component.UsageTracker;
import com.qihoo.padbrowser.dialogs.BrowserPreferences;
import com.qihoo.padbrowser.dialogs.Logger;

public class HistoryObserver extends ContentObserver {
    private static final String TAG = HistoryObserver.class.getName();
    
    /**
     * browser
     */
    private UsageTracker host;
    
    /**
     * @param tracker tracker
     */
    public HistoryObserver(final UsageTracker tracker){        
        // With a null Handler, onChange is not posted anywhere and runs on whichever thread
        // delivers the notification.
        super(null);
        host = tracker;
    }
    
    @Override
    public void onChange(final boolean selfChange) {
        if (!selfChange) {
            Logger.logDebug(TAG, "Hisotry data change observed");
            
            try {
                // For example, a startTime 2000 ms ago and a stored use time of 5000 give a
                // totalUseTime of 7000.
                long elapsed = System.currentTimeMillis()- host.startTime;
                long totalUseTime = BrowserPreferences.getBrowserUseTime(host.context) + elapsed;
                host.recordUseTime(totalUseTime, BrowserPreferences.getFrequentVisitInterval(host.context));
			} catch (Exception e) {
				e.printStackTrace();
			}
           
            
        }
    }
}

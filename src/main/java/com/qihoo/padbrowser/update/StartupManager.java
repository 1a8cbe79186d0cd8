/*
 * Startup version bookkeeping. runStartupChecks compares the saved version code with the installed
 * one. A negative saved code is treated as a first run: preset frequent visits and popular sites
 * are seeded and the current code is saved. A higher installed code only sets the migrated flag.
 * In both cases the shared singleton is registered with ActivityListenerHub, whose release call
 * clears the static instance. showUserAgreement separately starts the statement activity while the
 * SHOWUSERAGREEMENT preference is true or absent.
 */
package com.qihoo.padbrowser.update;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.activity.InstallStatementActivity;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.db.PopularSitesManager;
import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.dialogs.Destroyable;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.settings.BrowserSettings;

public class StartupManager implements Destroyable {
    private static StartupManager instance;
    private boolean dialogShown;
    private boolean migrated;

    /**
     * The instance is created lazily under a class lock, so concurrent callers share one instance
     * until release() clears it.
     */
    public static final StartupManager getInstance() {
        synchronized (StartupManager.class) {
            if (null == StartupManager.instance) {
                instance = new StartupManager();
            }
            return instance;
        }
    }

    public static final void runStartupChecks(Context ctx) {
        int cachedVersion = BrowserSettings.getInstance().getSavedVersionCode();
        // A negative saved code is taken to mean a fresh install, so seeding runs only on that
        // path.
        if (cachedVersion < 0) {
            int currentVersion = AppUtils.getVersionCode(ctx);
            StartupManager inst =  getInstance();
            inst.initDatabase(ctx, currentVersion);
            // Saved after seeding, so the next launch takes the else branch instead of seeding
            // again.
            BrowserSettings.getInstance().setSavedVersionCode(currentVersion);
            // Registering here lets release() drop the singleton, so the next getInstance() builds
            // a fresh one with both flags false.
            ActivityListenerHub.getInstance().register(inst);
        } else {
            int currentVersion = AppUtils.getVersionCode(ctx);
            // An equal or lower installed code does nothing; e.g. saved 40 and installed 41 marks
            // the migration. This branch does not rewrite the saved code.
            if (currentVersion > cachedVersion) {
                StartupManager inst =  getInstance();
                inst.markMigrated(currentVersion, cachedVersion, ctx);
                ActivityListenerHub.getInstance().register(inst);
            }
        }
    }

    private void initDatabase(Context ctx, int version) {
        HistoryManager.addPresetFrequentVisits(ctx);
        PopularSitesManager.addPresetPopularSites(ctx);
    }

    public static boolean showUserAgreement(Context context){
        // The default is true, so the activity is started on every call until something stores
        // false under this key.
        boolean isShowUserAgreement = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOWUSERAGREEMENT", true);

        if (isShowUserAgreement){
        	Intent i = new Intent(context, InstallStatementActivity.class);
            context.startActivity(i);
        }
        // Tells the caller whether the statement activity was just launched.
        return isShowUserAgreement;
        	
    }
    public void markMigrated(int currentVersion, int cachedVersion, Context ctx) {
        migrated = true;
    }

    public void resetDialogShown() {
        dialogShown = false;
    }

    public void resetMigrated() {
        migrated = false;
    }

    @Override
    public void release() {
        Logger.logInfo(StartupManager.class.getSimpleName(), "Destroying " + StartupManager.class.getSimpleName());
        // Dropping the static reference makes the next getInstance build a new instance.
        StartupManager.instance = null;
    }
}

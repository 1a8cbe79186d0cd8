/*
 * Builds each CustomDialog used from this package and wires it to package-private listeners.
 * Simple confirmations take their OK action from the caller, while the exit, update and clear-data
 * dialogs wire their own listeners to views in a custom layout. Each such method calls
 * setCustomView before looking up views in that layout. Exit and clear-data checkboxes start from
 * values read from BrowserSettings; their confirm listeners start background tasks that apply the
 * choices and save them. Every method returns a new dialog, and only createRecoverDialog also
 * shows it.
 */
package com.qihoo.padbrowser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.items.UpdateInfo;
import com.qihoo.padbrowser.settings.BrowserSettings;
import com.qihoo.padbrowser.settings.CustomDialog;

public class DialogFactory {

    /**
     * A one-button notice: it has a title, a hidden message area and only an OK button.
     */
    public static final Dialog createTitledDialog(Context context, int titleResId) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(titleResId);
        
        dialog.setPositiveButton(R.string.ok, new CancelUpdateListener());
        dialog.setMessageVisibility(View.GONE);
        
        return dialog;
    }
	
    /**
     * Logout confirmation: OK runs the caller's listener, and cancel records a logout-cancel event
     * before cancelling.
     */
    public static final Dialog createExitAccountDialog(Context context, DialogInterface.OnClickListener okListener) {
    	CustomDialog exitAccountDialog = new CustomDialog(context);
    	exitAccountDialog.setTitle(R.string.exit_account_title);
    	exitAccountDialog.setMessage(R.string.exit_account_content);
    	exitAccountDialog.setPositiveButton(R.string.ok, okListener);
    	exitAccountDialog.setNegativeButton(R.string.cancel, new ExitAccountCancelListener());
    	return exitAccountDialog;
    }
    
    /**
     * OK runs the caller's listener, and cancel only cancels.
     */
    public static final Dialog createConfirmDeleteRecordDialog(Context context, DialogInterface.OnClickListener okListener) {
    	CustomDialog confirmDeleteRecordDialog = new CustomDialog(context);
    	confirmDeleteRecordDialog.setTitle(R.string.confirm_delete_record);
    	confirmDeleteRecordDialog.setPositiveButton(R.string.ok, okListener);
    	confirmDeleteRecordDialog.setNegativeButton(R.string.cancel, new DeleteRecordCancelListener());
    	return confirmDeleteRecordDialog;
    }
    
	/**
	 * Exit confirmation whose two checkboxes choose what to clear on exit; both start from the
	 * saved exit-clear settings.
	 */
	public static final Dialog createExitConfirmDialog(final Context context, final DialogInterface.OnDismissListener dismissListener) {
    	CustomDialog exitConfirmDialog = new CustomDialog(context);
    	// The application name is inserted into the exit_confirm_phone format string to form the
    	// title.
    	final String exitConfirmText = context.getString(R.string.exit_confirm_phone, context.getString(R.string.application_name));
		exitConfirmDialog.setTitle(exitConfirmText);
		
		// The layout must be set before the findViewById calls below, which look up the boxes
		// inside it.
		exitConfirmDialog.setCustomView(R.layout.confirm_dialog_exit_browser);
		
		final CheckBox cbHistory = (CheckBox)exitConfirmDialog.findViewById(R.id.eixt_clear_all_history);
		final CheckBox cbCache = (CheckBox)exitConfirmDialog.findViewById(R.id.eixt_clear_cache);
		
		cbHistory.setChecked(BrowserSettings.getInstance().isExitClearHistory());
		cbCache.setChecked(BrowserSettings.getInstance().isExitClearCache());
		
		exitConfirmDialog.findViewById(R.id.eixt_clear_history_container).setOnClickListener(new CheckBoxToggleListener(cbHistory));
		exitConfirmDialog.findViewById(R.id.eixt_clear_cache_container).setOnClickListener(new ExitCacheToggleListener(cbCache));
		
		// The OK listener casts context to Activity, so this method needs an Activity or the click
		// throws ClassCastException.
		exitConfirmDialog.setPositiveButton(R.string.ok, new ExitConfirmListener(exitConfirmDialog, context, cbHistory, cbCache));
		exitConfirmDialog.setNegativeButton(R.string.cancel, new ExitCancelListener(exitConfirmDialog));
		// Both buttons dismiss the dialog, so the caller's dismiss listener runs after either one.
		exitConfirmDialog.setOnDismissListener(dismissListener);
		
        return exitConfirmDialog;
    }
	
	/**
	 * Clear-history confirmation: OK runs the caller's listener, and cancel records a cancel
	 * event.
	 */
	public static final Dialog createConfirmClearHistoryDialog(Context context, DialogInterface.OnClickListener okListener) {
    	CustomDialog confirmClearHistoryDialog = new CustomDialog(context);
		confirmClearHistoryDialog.setTitle(R.string.confirm_clear_history);
		confirmClearHistoryDialog.setPositiveButton(R.string.ok, okListener);
		confirmClearHistoryDialog.setNegativeButton(R.string.cancel, new ClearHistoryCancelListener());
        return confirmClearHistoryDialog;
    }
	
	/**
	 * Delete confirmation: OK runs the caller's listener, and cancel only cancels.
	 */
	public static final Dialog createConfirmDeleteDialog(Context context, DialogInterface.OnClickListener okListener) {
    	CustomDialog confirmDeleteDialog = new CustomDialog(context);
    	confirmDeleteDialog.setTitle(R.string.confirm_delete);
    	confirmDeleteDialog.setPositiveButton(R.string.ok, okListener);
    	confirmDeleteDialog.setNegativeButton(R.string.cancel, new DeleteCancelListener());
        return confirmDeleteDialog;
    }
	
	/**
	 * Both buttons call DataCleaner.recoverData, with true for OK and false for cancel; unlike the
	 * other methods, the dialog is already showing on return.
	 */
	public static final Dialog createRecoverDialog(Context context) {
		CustomDialog recoverDialog = new CustomDialog(context);
		recoverDialog.setTitle(R.string.recover_title);
		recoverDialog.setPositiveButton(R.string.ok, new RecoverConfirmListener(context));
		recoverDialog.setNegativeButton(R.string.cancel, new RecoverCancelListener(context));
		recoverDialog.show();
		return recoverDialog;
	}
	
    /**
     * Update prompt: the content text comes from UpdateInfo and is shown in the custom layout.
     * Install downloads the APK and finishes the activity, and the other button adds one to the
     * saved cancel count.
     */
    public static final Dialog createUpdateDialog(Activity activity, UpdateInfo info) {
    	CustomDialog confirmUpdateDialog = new CustomDialog(activity);
    	confirmUpdateDialog.setCustomView(R.layout.updater_dialog_content);
    	String title = info.getTitle();
    	TextView contentTv = (TextView) confirmUpdateDialog.findViewById(R.id.content);
    	contentTv.setText(info.getContent());
     	confirmUpdateDialog.setTitle(title);
     	confirmUpdateDialog.setNegativeButton(R.string.update_no_install, new UpdateCancelListener(activity));
     	confirmUpdateDialog.setPositiveButton(R.string.update_install, new UpdateInstallListener(activity, info));
     	return confirmUpdateDialog;
    }
    
    public static final Dialog createClearDataDialog(Activity activity, final DialogInterface.OnDismissListener dismissListener) {
    	final CustomDialog confirmClearDataDialog = new CustomDialog(activity);
    	// Both buttons dismiss the dialog, so this listener runs after either choice.
    	confirmClearDataDialog.setOnDismissListener(dismissListener);
    	
    	confirmClearDataDialog.setTitle(R.string.one_key_clear);
    	confirmClearDataDialog.setCustomView(R.layout.clear_all_dialog);
    	
    	final CheckBox mHistoryCb = (CheckBox) confirmClearDataDialog.findViewById(R.id.clear_all_history);
    	final CheckBox mSearchCb = (CheckBox) confirmClearDataDialog.findViewById(R.id.clear_search_history);
    	final CheckBox mCacheCb = (CheckBox) confirmClearDataDialog.findViewById(R.id.clear_cache);
    	final CheckBox mCookieCb = (CheckBox) confirmClearDataDialog.findViewById(R.id.clear_cookie);
    	final CheckBox mPwdCb = (CheckBox) confirmClearDataDialog.findViewById(R.id.clear_password);
    	// This order is the index contract used by ClearAllTask and the saved clearOptions:
    	// history, search, cache, cookie, password.
    	final CheckBox[] checkBoxes = new CheckBox[] { mHistoryCb, mSearchCb, mCacheCb, mCookieCb, mPwdCb };
    	
    	// getClearOptions must return at least five entries, in the same order as the boxes.
    	final boolean[] clearOptions = BrowserSettings.getInstance().getClearOptions(activity);
    	for(int i = 0; i < checkBoxes.length; i++){
    		// States are restored before any listener is attached, so restoring them fires no
    		// change callbacks.
    		checkBoxes[i].setChecked(clearOptions[i]);
    	}
    	
		final ClearAllToggleListener cbToggleListener = new ClearAllToggleListener(mHistoryCb, mSearchCb,
				mCacheCb,mCookieCb, mPwdCb);
		confirmClearDataDialog.findViewById(R.id.clear_history_container).setOnClickListener(cbToggleListener);
		confirmClearDataDialog.findViewById(R.id.clear_search_history_container).setOnClickListener(cbToggleListener);
		confirmClearDataDialog.findViewById(R.id.clear_cache_container).setOnClickListener(cbToggleListener);
		confirmClearDataDialog.findViewById(R.id.clear_cookie_container).setOnClickListener(cbToggleListener);
		confirmClearDataDialog.findViewById(R.id.clear_password_container).setOnClickListener(cbToggleListener);
		
		// One shared instance checks every box on any uncheck to decide the positive button's
		// state.
		final CheckBoxChangeListener cbChangeListener = new CheckBoxChangeListener(confirmClearDataDialog,checkBoxes);
		mHistoryCb.setOnCheckedChangeListener(cbChangeListener);
		mSearchCb.setOnCheckedChangeListener(cbChangeListener);
		mCacheCb.setOnCheckedChangeListener(cbChangeListener);
		mCookieCb.setOnCheckedChangeListener(cbChangeListener);
		mPwdCb.setOnCheckedChangeListener(cbChangeListener);
		
		// The confirm listener keeps the same checkBoxes array, and ClearAllTask reads the final
		// states from it.
		confirmClearDataDialog.setPositiveButton(R.string.ok, new ClearAllConfirmListener(confirmClearDataDialog,
				checkBoxes, activity));
		confirmClearDataDialog.setNegativeButton(R.string.cancel, new ClearAllCancelListener(confirmClearDataDialog));
		
		return confirmClearDataDialog;
    }
}

/*
 * Confirm handler for the logout dialog opened from the popup's account row. It closes the dialog,
 * counts the confirmation and then logs out through AccountManager.
 */
package com.qihoo.padbrowser.view;

import android.content.DialogInterface;

import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

class LogoutDialogListener implements DialogInterface.OnClickListener{

    final BookmarkPopup owner;
        
        LogoutDialogListener(BookmarkPopup popup){
            owner = popup;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed first, whatever logout then does.
                dialog.cancel();
                StatisticsManager.getInstance().record(
                        EventKeys.LOGOUT_CONFIRM, 1);
                AccountManager.getInstance().logout();
        }
    }

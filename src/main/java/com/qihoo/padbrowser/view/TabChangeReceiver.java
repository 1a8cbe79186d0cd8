/*
 * One-shot receiver for the favorites-changed broadcast registered by BookmarkPopup's add-page
 * flow. It applies the panel state carried in the intent and then unregisters itself.
 */
package com.qihoo.padbrowser.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TabChangeReceiver extends BroadcastReceiver {
    final BookmarkPopup owner;

        TabChangeReceiver(BookmarkPopup bookmarkPopup){
                owner = bookmarkPopup;
        }
                
        @Override
        public void onReceive(Context context, Intent intent) {
                // A missing tag extra means state 2; a tag of -1 skips the panel change but still
                // unregisters.
                int panelState = intent.getIntExtra("tag", 2);
                if (panelState != -1) {
                    BookmarkPanelHost.setPanelState(owner.owner, panelState);
                }
                owner.owner.activity.unregisterReceiver(owner.folderChangeReceiver);
        }
    }

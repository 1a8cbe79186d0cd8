/*
 * Delivers the delayed messages that BookmarkSessionManager.scheduleUploadDelayed posts. Message 1
 * carries a Bundle with username, tq and qid, which become a new AsyncRequest that is executed at
 * once. Every other message code is ignored.
 */
package com.qihoo.padbrowser.bookmark;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class BookmarkHandler extends Handler {

    final BookmarkSessionManager manager;

    BookmarkHandler(BookmarkSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Bundle bundle = (Bundle) msg.obj;
                // The bundle keys must match the ones scheduleUploadDelayed writes, or the request
                // gets null strings.
                AsyncRequest asyncRequest = new AsyncRequest(2,
                        bundle.getString("username"),
                        bundle.getString("tq"),
                        bundle.getString("qid"));
                asyncRequest.execute();
            }
                break;
            default:
                break;
        }

    }
}

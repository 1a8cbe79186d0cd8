/*
 * Handler that drives PageScrollBar's long-press repeat: each message's what is a button id, 10001
 * for up and 10000 for down, mapped to the same action codes as a single click. The action goes to
 * the bar's listener, and the message is re-posted while the bar's flag stays set.
 */
package com.qihoo.padbrowser.view;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

class LongPressHandler extends Handler
{
    final PageScrollBar owner;

    LongPressHandler( PageScrollBar scrollbar )
    {
        owner = scrollbar;
    }

    @Override
    public void handleMessage( Message msg )
    {
        // With no listener set, the message is dropped and nothing re-posts it, so the repeat
        // ends.
        if ( owner.actionListener != null ) {
            int action = -1;
            switch ( msg.what ) {
                case 10001:
                    action = 0x3ef0002;
                    break;
                case 10000:
                    action = 0x3ef0001;
                    break;
            }
            owner.actionListener.onAction( action );
            // Re-posts at the key repeat rate until ACTION_UP or ACTION_CANCEL clears the flag.
            if ( owner.longPressActive )
                owner.longPressHandler.sendMessageDelayed( Message.obtain(
                        owner.longPressHandler, msg.what ), ViewConfiguration.getKeyRepeatDelay( ) );
        }
    }
}

package com.qihoo.padbrowser.view;

import android.os.Handler;
import android.os.Message;

/**
 * Sends the scroll action for the button id and re-queues itself while the long press is active.
 */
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
            // Re-posts with no delay, so repeats run back to back until ACTION_UP clears the flag.
            if ( owner.longPressActive )
                owner.longPressHandler.sendMessage( Message.obtain(
                        owner.longPressHandler, msg.what ) );
        }
    }
}

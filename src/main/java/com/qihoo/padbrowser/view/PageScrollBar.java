/*
 * Vertical pair of page up and page down image buttons that report presses as action codes to an
 * ActionListener. A short click sends one action. A long click sets longPressActive and sends a
 * message to a LongPressHandler, which repeats the action until dispatchTouchEvent sees the
 * gesture end or setIsLongPressFinished(true) is called.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;

public class PageScrollBar extends LinearLayout implements
        View.OnClickListener, View.OnLongClickListener
{
    private ImageView upButton;
    private ImageView downButton;
    ActionListener actionListener;
    /**
     * Shared with LongPressHandler: while true, each handled message schedules the next one.
     */
    boolean longPressActive;
    Handler longPressHandler;
    BrowserActivity activity;

    public PageScrollBar( Context context )
    {
        this( context, null );
    }

    public PageScrollBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        longPressActive = false;
        longPressHandler = new LongPressHandler( this );
        // Throws ClassCastException when the context is not a BrowserActivity.
        activity = (BrowserActivity) context;
        setOrientation( LinearLayout.VERTICAL );
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        upButton = new ImageView( context );
        // The view ids double as message codes for LongPressHandler, so they must match the cases
        // there and in onClick.
        upButton.setId( 10001 );
        upButton.setImageResource( R.drawable.fast_page_up );
        addView( upButton, params );
        downButton = new ImageView( context );
        downButton.setImageResource( R.drawable.fast_page_down );
        downButton.setId( 10000 );
        addView( downButton, params );
        upButton.setOnClickListener( this );
        upButton.setOnLongClickListener( this );
        downButton.setOnClickListener( this );
        downButton.setOnLongClickListener( this );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev )
    {
        // ACTION_UP (1) or ACTION_CANCEL (3) ends the repeat loop; the event is still passed on.
        if ( longPressActive && ( ev.getAction( ) == MotionEvent.ACTION_UP || ev.getAction( ) == MotionEvent.ACTION_CANCEL ) )
            longPressActive = false;
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onClick( View v )
    {
        // With no listener set, clicks do nothing; each of the two button ids maps to its own
        // action code.
        if ( actionListener != null ) {
            int action = -1;
            switch ( v.getId( ) ) {
                case 10001:
                    action = 0x3ef0002;
                    break;
                case 10000:
                    action = 0x3ef0001;
                    break;
            }
            actionListener.onAction( action );
        }
    }

    @Override
    public boolean onLongClick( View v )
    {
        // Returning true consumes the long click, so no onClick follows when the finger lifts.
        longPressActive = true;
        // The first action is sent without delay; later ones follow at the key repeat delay.
        Message.obtain( longPressHandler, v.getId( ) ).sendToTarget( );
        return true;
    }

    public void setActionListener( ActionListener actionListener )
    {
        this.actionListener = actionListener;
    }

    public void setButtonEnable( boolean enabled )
    {
        downButton.setEnabled( enabled );
        upButton.setEnabled( enabled );
    }

    /**
     * true stops the repeat at its next message; false only keeps it going if a message is still
     * pending.
     */
    public void setIsLongPressFinished( boolean isFinished )
    {
        longPressActive = !isFinished;
    }
}

/*
 * Inflates the tab layout into a vertically centered row with the tab background. It offers
 * setters for the title text and color, and gives subclasses the close icon.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

public class TabView extends LinearLayout {

    private final TextView titleView;

    private final ImageView closeView;

    public TabView(Context context) {
        super(context);
        inflate(context, R.layout.tab_view, this);
        titleView = (TextView) findViewById(R.id.title);
        closeView = (ImageView) findViewById(R.id.close);

        setBackgroundResource(R.drawable.tab);
        setGravity(Gravity.CENTER_VERTICAL);
        // Every instance is given this same id.
        setId(R.id.tab);
    }

    protected ImageView getCloseView() {
        return closeView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}

/*
 * A clickable list cell for a folder, showing a title and a favicon taken from the folder_item
 * layout. The item_click background supplies the pressed look.
 */
package com.qihoo.padbrowser.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

public class FolderItemView extends FrameLayout {
    
    /**
     * label
     */
    protected TextView titleView;
    
    /**
     * favicon
     */
    protected ImageView iconView;
    
    public FolderItemView(final Context context) {
        super(context);     
        final LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.folder_item, this);
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.favicon);
        this.setBackgroundResource(R.drawable.item_click);
    }    
    
    /**
     * A null or empty name leaves the title showing whatever text it already had.
     */
    public void setName(final String name) {
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
    }

}

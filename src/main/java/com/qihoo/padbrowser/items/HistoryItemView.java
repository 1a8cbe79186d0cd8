/*
 * A row view for a history or bookmark entry, showing a title, a display URL, a favicon and a
 * delete icon that starts hidden. Clicks on the row and on the delete icon both go to onClick. It
 * reads the CursorRecord the caller stored with setTag and hands it to the delete listener or the
 * click listener. A tag of another type makes that cast throw, and a missing tag passes null.
 */
package com.qihoo.padbrowser.items;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.DefaultContentHeightListener;

public class HistoryItemView extends FrameLayout
                                   implements View.OnClickListener
{
	private OnItemDeleteListener deleteListener;
	private OnItemClickListener itemClickListener;
    /**
     * label
     */
    protected TextView titleView;
    
    /**
     * Url
     */
    protected TextView urlView;   
     
    /**
     * favicon
     */
    protected ImageView faviconView;
    
    protected String name;
    protected String url;
    
    protected ImageView deleteView;

    
    public HistoryItemView(final Context context) {
        super(context);     
        final LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.history_item, this);
        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        faviconView = (ImageView) findViewById(R.id.favicon);
        deleteView = (ImageView) findViewById(R.id.delete);  
        // INVISIBLE rather than GONE keeps the delete icon's layout space, so the row does not
        // shift when setDelVisible shows it.
        deleteView.setVisibility(View.INVISIBLE);
        deleteView.setOnClickListener(this);  
        this.setOnClickListener(this);
        this.setBackgroundResource(R.drawable.item_click);
    }    
    
    /**
     * An id of 0 hides the favicon. Otherwise the icon bytes are decoded when present, and id is
     * used as the fallback drawable resource.
     */
    public void setFavicon(final byte[] favicon,final int id) {
       if(id == 0){
    	   faviconView.setVisibility(View.GONE);
       }else{
    	   faviconView.setVisibility(View.VISIBLE);
	       if (favicon != null) {
	    	   faviconView.setImageBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
	       } else {
	           faviconView.setImageResource(id);
	       }
       }
    }
    
    public String getName(){
        return name;
    }
    
    public String getUrl(){
        return url;
    }

	@Override
	public void onClick(View v) {
		// The delete icon reports its own id; every other click comes from the row itself, whose
		// listener is this object too.
		CursorRecord record= (CursorRecord)this.getTag();
		if(v.getId() == R.id.delete){
			if(deleteListener != null){
				deleteListener.onItemDelete(record);
			}
		}else{
			if(itemClickListener != null){
				itemClickListener.onItemClick(record);
			}
		}
	}

	public void setDelVisible(int visibility) {
		deleteView.setVisibility(visibility);
	}
	
	public void setDelVisibleRes(int id){
		deleteView.setImageResource(id);
	}
	
    /**
     * An empty name leaves both the stored name and the shown text unchanged.
     */
    public void setName(final String name) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
            titleView.setText(name);
        }
    }
    
    public void setOnItemClickListener(OnItemClickListener listener){
    	itemClickListener = listener;
    }

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		deleteListener = listener;
	}
    /**
     * This does the same as setOnItemDeleteListener; both replace the one stored listener.
     */
    public void setOnItemDeleteListener1(OnItemDeleteListener listener) {
		deleteListener = listener;
	}

	/**
	 * An empty url only hides the URL view and keeps any url stored by an earlier call. The field
	 * stores the raw url, while the view shows the value returned by toDisplayUrl.
	 */
	public void setUrl(String url) {
		if(TextUtils.isEmpty(url)){
			urlView.setVisibility(View.GONE);
			return;
		}
		urlView.setVisibility(View.VISIBLE);
		this.url = url;
		url = DefaultContentHeightListener.toDisplayUrl(url);
		urlView.setText(url);	
	}
	
	public void setUrlVisible(int visibility) {
		urlView.setVisibility(visibility);
	}

}

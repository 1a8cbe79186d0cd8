/*
 * Pairs a bitmap with a text label, both set in the constructor and exposed only through getters.
 */
package com.qihoo.padbrowser.items;

import android.graphics.Bitmap;

public class IconLabel {
	private Bitmap mIcon;
	private String mLabel;
	public IconLabel(Bitmap icon,String label){
		mIcon=icon;
		mLabel=label;
	}
	
    public Bitmap getIcon(){
    	return mIcon;
    }
    
    public String getLabel(){
    	return mLabel;
    }
}

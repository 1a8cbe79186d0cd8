/*
 * Keeps the clear-data dialog's positive button white and clickable while at least one box is
 * checked, and gray and unclickable once none are; one instance listens to all the boxes.
 */
package com.qihoo.padbrowser.dialogs;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.settings.CustomDialog;

final class CheckBoxChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final CustomDialog dialog;
	final CheckBox[] checkBoxes;

	CheckBoxChangeListener(CustomDialog dialog,
			CheckBox[] checkBoxes) {
		this.dialog = dialog;
		this.checkBoxes = checkBoxes;
	}

	public void onCheckedChanged(CompoundButton checkBox,
			boolean isChecked) {
		if (isChecked){
			dialog.setPositiveButtonColor(Color.WHITE);
			dialog.findViewById(R.id.button1).setClickable(true);
		} else{
			// On an uncheck, any other checked box leaves the button as it is, so it is disabled
			// only when every box is unchecked.
			for(CheckBox cb : checkBoxes){
				if(cb.isChecked()){
					return;
				}
			}
			dialog.setPositiveButtonColor(Color.GRAY);
			dialog.findViewById(R.id.button1).setClickable(false);
		}
	}
}

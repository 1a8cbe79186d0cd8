/*
 * Click listener that flips the checked state of the given check box, whichever view it is
 * attached to.
 */
package com.qihoo.padbrowser.dialogs;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxToggleListener
implements View.OnClickListener
{
	final CheckBox checkBox;
	
	public CheckBoxToggleListener(CheckBox cb)
	{
		checkBox=cb;
	}
	
	@Override
	public void onClick(View v)
	{
		checkBox.setChecked(!checkBox.isChecked());
	}
}

package com.qihoo.padbrowser.dialogs;

import android.view.View;
import android.widget.CheckBox;

/**
 * Behaves the same as CheckBoxToggleListener: each click inverts the checkbox's checked state.
 */
final class CheckBoxToggleListener2
    implements View.OnClickListener
{
    final CheckBox checkBox;
    
    CheckBoxToggleListener2(CheckBox cb)
    {
        checkBox=cb;
    }
    
    @Override
    public void onClick(View paramView)
    {
        checkBox.setChecked(!checkBox.isChecked());
    }
}

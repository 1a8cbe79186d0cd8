/*
 * Package-private click listener that inverts the checked state of the check box it was built
 * with, regardless of which view was clicked.
 */
package com.qihoo.padbrowser.dialogs;

import android.view.View;
import android.widget.CheckBox;

final class ExitCacheToggleListener
    implements View.OnClickListener
{
    final CheckBox checkBox;
    
    ExitCacheToggleListener(CheckBox cb)
    {
        checkBox=cb;
    }
    
    @Override
    public void onClick(View v)
    {
        checkBox.setChecked(!checkBox.isChecked());
    }
}

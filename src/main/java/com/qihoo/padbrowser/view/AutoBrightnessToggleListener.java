/*
 * Click handler for a BrightnessView's auto-brightness box that flips auto mode on each click and
 * keeps the view's flag, its setter, the box state and the seek bar in step.
 */
package com.qihoo.padbrowser.view;

import android.view.View;

class AutoBrightnessToggleListener implements View.OnClickListener
{
    final BrightnessView view;

    AutoBrightnessToggleListener( BrightnessView v )
    {
        view = v;
    }

    @Override
    public void onClick( View v )
    {
        // The selected state, not the checked state, is read as the current value; the two are set
        // in step below.
        boolean isCurrentCheckBoxSelected = view.autoCheckBox.isSelected( );
        if ( isCurrentCheckBoxSelected ) {
            view.autoBrightness = false;
            view.setIsAutobrightness( false );
            view.autoCheckBox.setChecked( false );
        } else {
            view.autoBrightness = true;
            view.setIsAutobrightness( true );
            view.autoCheckBox.setChecked( true );
        }
        view.autoCheckBox.setSelected( !isCurrentCheckBoxSelected );
        // Passing the old value enables the slider exactly when auto mode has just been switched
        // off.
        view.seekBar.setEnabled( isCurrentCheckBoxSelected );
    }
}

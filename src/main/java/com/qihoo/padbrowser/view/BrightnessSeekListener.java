/*
 * Forwards seek bar moves to the BrightnessView as window brightness while manual mode is active;
 * touch start and stop need no handling.
 */
package com.qihoo.padbrowser.view;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final BrightnessView view;

    BrightnessSeekListener( BrightnessView v )
    {
        view = v;
    }

    @Override
    public void onProgressChanged( SeekBar seekbar, int progress,
            boolean fromUser )
    {
        if ( !view.autoBrightness ) {
            // Shifts progress up by 30, so progress 0 gives 30 and progress 70 gives 100.
            int brightness = progress + 30;
            view.setWindowBrightness( brightness );
        }
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekbar )
    {
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekbar )
    {
    }
}

/*
 * Fires edge feedback when a user drag brings the seek bar to or past either end of its range.
 * Programmatic progress changes never trigger it, and both touch callbacks do nothing.
 */
package com.meizu.common.widget.listener;

import android.widget.SeekBar;

import com.meizu.common.util.EdgeFeedback;

public abstract class EdgeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && (progress <= 0 || progress >= seekBar.getMax())) {
            EdgeFeedback.onEdgeReached(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

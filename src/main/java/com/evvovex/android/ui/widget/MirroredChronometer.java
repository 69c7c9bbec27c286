/*
 * Chronometer that draws its text upside down around its center whenever the "flip_mode"
 * preference is true or unset. Saving and restoring the canvas keeps the flip from reaching later
 * drawing.
 */
package com.evvovex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.evvovex.android.hud.misc.Misc;

public class MirroredChronometer extends Chronometer{
	
	public MirroredChronometer(Context context) {
		super(context);
	}

	public MirroredChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.save();
    	// Flip vertically around the center when flip mode is on
    	if(Misc.mPref.getBoolean("flip_mode", true)){
    		canvas.scale( 1, -1, getWidth()/2, getHeight()/2 );
    	}
        super.onDraw(canvas);
        canvas.restore();
    }
}

package com.evvovex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvovex.android.hud.misc.Misc;

/**
 * LinearLayout that can draw its own content upside down for flip mode.
 */
public class MirroredLinearLayout extends LinearLayout
{
	
	public MirroredLinearLayout(Context context) {
		super(context);
	}

	public MirroredLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    // The children are drawn here, so the flip covers them.
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The save/restore pair confines the flip to this view's drawing.
    	canvas.save();
    	// Flip vertically around the center when flip mode is on
    	if(Misc.mPref.getBoolean("flip_mode", true)){
    		canvas.scale( 1, -1, getWidth()/2, getHeight()/2 );
    	}
        super.dispatchDraw(canvas);
        canvas.restore();
    }	

}

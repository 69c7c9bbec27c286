/*
 * TextView drawn upside down around its center whenever HudSetting.fetch().getFlip() is true,
 * checked on every draw. The canvas save and restore keep the flip confined to this view.
 */
package com.evvovex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvovex.android.hud.config.HudSetting;

public class MirroredTextView extends TextView {
	
	public MirroredTextView(Context context) {
		super(context);
	}

	public MirroredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.save();
    	// Flip vertically around the center when flip is enabled in the HUD settings
    	if(HudSetting.fetch().getFlip()){
    		canvas.scale( 1, -1, getWidth()/2, getHeight()/2 );
    	}
        super.onDraw(canvas);
        canvas.restore();
    }
}

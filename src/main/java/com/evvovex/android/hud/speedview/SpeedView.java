/*
 * Draws a speedometer: a dark grey arc, labels every 20 up to 240, the title below the centre and
 * a red hand at the clamped target speed. The setters store a value and invalidate, so onDraw
 * repaints from the fields, and the HUD flip setting is read again on each draw.
 */
package com.evvovex.android.hud.speedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvovex.android.hud.config.HudSetting;

/**
 * Speedometer dial: a 270 degree scale from 0 to MAX_SPEED with a tick every 20, a hand at the
 * target speed and the unit as title. Mirrored like the other HUD views when flip is on.
 */
public class SpeedView extends View {
	private static final float MAX_SPEED = 240f;
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	String mTitle = "";
	float mHandTarget = 0f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		mTitle = title;
		invalidate();
	}

	/** Moves the hand to the speed, kept within the scale. */
	public void setHandTarget(float speed) {
		// Clamped to 0..240 so the hand stays on the arc: a speed of 300 draws at 240 and a
		// negative one draws at 0.
		mHandTarget = Math.max(0f, Math.min(MAX_SPEED, speed));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		canvas.save();
		if (HudSetting.fetch().getFlip()) {
			// Mirrors top to bottom about the centre, and save and restore keep this scale from
			// outliving the draw.
			canvas.scale(1, -1, cx, cy);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius / 20);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), START_ANGLE, SWEEP_ANGLE, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(radius / 8);
		for (int speed = 0; speed <= MAX_SPEED; speed += 20) {
			// Angles run clockwise from 135 degrees because screen y grows downward. Speed 0 sits
			// at 135, 120 sits at 135 + 270 * 120 / 240 = 270 (straight up), and 240 sits at 405,
			// the same as 45.
			double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * speed / MAX_SPEED);
			canvas.drawText("" + speed, cx + (float) Math.cos(angle) * radius * 0.75f,
					cy + (float) Math.sin(angle) * radius * 0.75f, mPaint);
		}
		canvas.drawText(mTitle, cx, cy + radius / 2, mPaint);

		double hand = Math.toRadians(START_ANGLE + SWEEP_ANGLE * mHandTarget / MAX_SPEED);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(radius / 25);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(hand) * radius * 0.9f, cy + (float) Math.sin(hand) * radius * 0.9f, mPaint);
		canvas.restore();
	}
}

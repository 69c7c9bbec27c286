/*
 * Draws a compass needle that turns to point north. Accelerometer and magnetometer events each
 * store the latest reading of their sensor. Once both exist, every event recomputes a rotation
 * matrix, keeps its azimuth in azimut and asks for a redraw. onSizeChanged rebuilds the two
 * triangle paths around the origin. onDraw moves the origin to the view center, mirrors it when
 * the flip setting is on, and rotates by the azimuth before drawing.
 */
package com.evvovex.android.hud.speedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import com.evvovex.android.hud.config.HudSetting;

public class CompassView extends View implements SensorEventListener {
    private static final String TAG = "CompassView";
    /**
     * Degrees in one radian, that is 180 divided by pi.
     */
    private static final float degreesPerRadian = 57.295826f;

    int cx;
    int cy;
    private int width;
    private int height;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] orientation = new float[3];

    private float[] mGravity;
    private float[] mGeomagnetic;

    // For Drawing
    private Paint mPaintNorth = new Paint();
    private Paint mPaintSouth = new Paint();
    private Paint mPaintNorthText = new Paint();
    private Path mPathNorth = new Path();
    private Path mPathSouth = new Path();
    /**
     * Azimuth in radians. It stays null until the first successful rotation matrix, and until then
     * onDraw draws the needle unrotated.
     */
    private Float azimut;
    int index = 0;

    public CompassView(Context context) {
        super(context);
        init(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDrawingTools();
    }

    void init(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The listeners are registered at construction and again on each attach, and removed in
        // onDetachedFromWindow.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }
        // Nothing is computed until both sensors have reported at least once.
        if (mGravity != null && mGeomagnetic != null) {
            // Clean Arrays
            initArrays();

            // getRotationMatrix returns false when the readings give no orientation, for example
            // in free fall; the previous azimut is then kept.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mGravity, mGeomagnetic);
            if (success) {
                SensorManager.getOrientation(rotationMatrix, orientation);
                azimut = orientation[0];
            }
        }

        // Refresh View
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /* Initializing Arrays */
    private void initArrays() {
        // Clears only the first three entries of each array; getRotationMatrix and getOrientation
        // then write their outputs afresh.
        for (index = 0; index < 3; index++) {
            orientation[index] = 0;
            rotationMatrix[index] = 0;
            inclinationMatrix[index] = 0;
        }
    }

    /* Initialize Drawing Tools */
    private void initDrawingTools() {

        // Called from onSizeChanged, where these already return the new size. They stay 0 until
        // then, and onDraw derives the center from them.
        width = this.getWidth();
        height = this.getHeight();

        // /////////////////////////////////////////
        // North Arrow
        mPaintNorth = new Paint();
        mPaintNorth.setColor(Color.RED);
        mPaintNorth.setStrokeWidth(1f);
        mPaintNorth.setStyle(Paint.Style.STROKE);
        mPaintNorth.setAntiAlias(true);
        // FILL replaces the STROKE style set above, so the arrows are drawn filled; the south
        // paint does the same.
        mPaintNorth.setStyle(Style.FILL);
        // South Arrow

        mPaintSouth.setColor(Color.WHITE);
        mPaintSouth.setStrokeWidth(1f);
        mPaintSouth.setStyle(Paint.Style.STROKE);
        mPaintSouth.setAntiAlias(true);
        mPaintSouth.setStyle(Style.FILL);

        // N Text
        mPaintNorthText.setStrokeWidth(5f);
        mPaintNorthText.setAntiAlias(true);
        mPaintNorthText.setColor(Color.WHITE);
        mPaintNorthText.setStyle(Style.FILL);
        mPaintNorthText.setStrokeWidth(5f);
        mPaintNorthText.setTextScaleX(1.2f);

        // ///////////////////////////////////////////
        // N path, cleared of the triangle of an earlier size
        mPathNorth.reset();
        // Coordinates are relative to the center that onDraw translates to, with integer division.
        // For a 200 by 400 view the tip sits at (0, -115), since 400 / 4 + 15 = 115. The base runs
        // from (-20, 0) to (20, 0), since 200 / 10 = 20.
        mPathNorth.moveTo(0, -height / 4 - 15);
        mPathNorth.lineTo(-width / 10, 0);
        mPathNorth.lineTo(width / 10, 0);
        mPathNorth.close();

        // S path
        mPathSouth.reset();
        // Mirrors the north triangle below the center, sharing the same base.
        mPathSouth.moveTo(0, height / 4 + 15);
        mPathSouth.lineTo(-width / 10, 0);
        mPathSouth.lineTo(width / 10, 0);
        mPathSouth.close();
    }

    /* Draws the compass */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        // view center
        cx = width / 2;
        cy = height / 2;

        canvas.translate(cx, cy);

        // Scaling y by -1 before the rotation mirrors the whole needle top to bottom.
        if (HudSetting.fetch().getFlip()) {
            canvas.scale(1, -1);
        }

        if (azimut != null) {
            // Rotating the canvas by the negative azimuth keeps the north arrow on north as the
            // device turns. An azimut of 0.5 radians turns it about 28.6 degrees counterclockwise.
            canvas.rotate(-azimut * degreesPerRadian);
        }

        // Draw North Arrow
        canvas.drawPath(mPathNorth, mPaintNorth);

        // Draw South Arrow
        canvas.drawPath(mPathSouth, mPaintSouth);

        // Draw North Text
        canvas.drawTextOnPath("N", mPathNorth, cx - 5, -5, mPaintNorthText);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again on each attach. unregisterListener on detach removes this listener from
        // both sensors at once.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSensorManager.unregisterListener(this);
    }
}

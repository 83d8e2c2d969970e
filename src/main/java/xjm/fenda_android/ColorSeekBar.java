/*
 * A horizontal slider for the value of an HSV colour whose hue is set from outside. The track is a
 * thick line with round caps, shaded from the fully saturated hue at the left edge to transparent
 * at the right, and the thumb is drawn as stacked circles. Dragging sets the value from 1 at the
 * left end to 0 at the right end and reports it to the listener; setColorHSV does the reverse,
 * turning a value into a thumb position. Sizes come from onSizeChanged, which also puts the thumb
 * back at the left end, so a setColorHSV placement made before layout does not last.
 */
package xjm.fenda_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择器s面板滑动条
 *
 */

public class ColorSeekBar extends View {

    private Paint strokePaint;
    private Paint roundPaint;
    private Paint currentPaint;
    private Paint seekBarPaint;
    private float centreY;
    private float roundStroke;
    private float colorH;
    private float colorV;
    private float touchX;
    private float wheelRadius;
    private float seekHeight;
    private int mHeight;
    private int mWidth;

    private OnSeekBarValueChangeListener valueChaneListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ColorSeekBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        roundStroke = getResources().getDimension(R.dimen.color_round_stroke);

        seekBarPaint = new Paint();
        seekBarPaint.setStrokeCap(Paint.Cap.ROUND);
        seekBarPaint.setAntiAlias(true);
        seekBarPaint.setStyle(Paint.Style.FILL);
        seekBarPaint.setDither(true);

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundPaint.setDither(true);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        seekHeight = h * 0.5f;//内区域的直径
        // Track thickness and thumb radius are both half the height, so the thumb's diameter
        // equals the view's height and the track's ends sit one radius in from the sides.
        wheelRadius = h * 0.5f;
        touchX = seekHeight;
        centreY = wheelRadius;
        seekBarPaint.setStrokeWidth(seekHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touch = event.getX();
        // The thumb's old square is redrawn too, so the thumb does not stay painted there.
        this.postInvalidate((int) Math.ceil(touchX - wheelRadius),
                (int) Math.ceil(centreY - wheelRadius),
                (int) Math.ceil(touchX + wheelRadius),
                (int) Math.ceil(centreY + wheelRadius));
        // Example with width 500 and height 100: the track runs from x 50 to 450, so a touch at
        // 150 gives 1 - 100/400 = 0.75; touches past either end pin the thumb there with value 1
        // or 0.
        if (touch <= seekHeight) {
            touchX = seekHeight;
            colorV = 1f;
        } else if (touch >= getWidth() - seekHeight) {
            touchX = getWidth() - seekHeight;
            colorV = 0f;
        } else {
            touchX = touch;
            colorV = 1 - (touch - seekHeight) / (getWidth() - seekHeight - seekHeight);
        }
        // Invalidates the thumb's bounding square at its new position.
        this.postInvalidate((int) Math.ceil(touchX - wheelRadius),
                (int) Math.ceil(centreY - wheelRadius),
                (int) Math.ceil(touchX + wheelRadius),
                (int) Math.ceil(centreY + wheelRadius));

        // Called on every touch event, so the listener must be registered before the view can be
        // touched.
        valueChaneListener.onValueChange(colorV);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new gradient is built on each draw, so a hue passed to setColorH appears on the next
        // redraw.
        float[] h = {colorH, 1, 1};
        LinearGradient linearGradient = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2,
                new int[]{Color.HSVToColor(h), 0x00000000},
                null, Shader.TileMode.CLAMP);

        seekBarPaint.setShader(linearGradient);
        // With round caps the line reaches past both ends by half its thickness.
        canvas.drawLine(seekHeight, centreY, getWidth() - seekHeight, centreY, seekBarPaint);
        // The thumb is a translucent white disc, then an inner disc at 60% of the radius in
        // currentPaint, then a gray ring inset by the stroke dimension.
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    public static interface OnSeekBarValueChangeListener {
        void onValueChange(float v);
    }

    public void setOnSeekBarValueChangeListener(OnSeekBarValueChangeListener listener) {
        valueChaneListener = listener;
    }

    public void setColorH(float colorH) {
        // Only the track's hue changes; colorV and the thumb position stay as they are.
        this.colorH = colorH;
        postInvalidate();
    }

    public void setColorHSV(float[] colorArray) {
        colorH = colorArray[0];
        colorV = colorArray[2];
        float v = 1 - colorV;
        // Inverse of onTouchEvent: with the same 500 by 100 view, value 0.75 gives 0.25 × 400 + 50
        // = 150.
        touchX = v * (getWidth() - 2 * seekHeight) + seekHeight;
        postInvalidate();
    }
}

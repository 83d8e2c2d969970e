/*
 * Draws a square hue wheel: a drawable image scaled to the view, with a small ring marking the
 * chosen point. A touch sets the hue from its angle around the centre, keeps saturation at 1 and
 * value as last set, moves the ring into a band between an inner and an outer radius, and reports
 * the resulting colour to the registered listener. setColorValue and setColorV let a caller push
 * hue and value in from outside. The scaled bitmap is built in onSizeChanged, recycled on detach
 * and rebuilt on reattach.
 */
package xjm.fenda_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Paint colorWheelPaint;
    private Paint dotPointPaint;

    private Bitmap colorWheelBitmap;

    private float touchX;
    private float touchY;

    private float colorWheelRadius;
    private float centerImageRadius;

    private float centX;

    /**
     * Hue, saturation and value; saturation is never changed here, so every reported colour is
     * fully saturated.
     */
    private float[] colorHSV = new float[]{0f, 1f, 1f};

    private int dotPointerRadius = 10;

    private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts the 10 dp default to pixels; on a screen density of 2 it becomes 20.
        dotPointerRadius = (int) (dotPointerRadius * metrics.density);

        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
        colorWheelPaint.setFilterBitmap(true);
        colorWheelPaint.setStyle(Paint.Style.FILL);

        dotPointPaint = new Paint();
        dotPointPaint.setStyle(Paint.Style.STROKE);
        dotPointPaint.setStrokeWidth(3 * metrics.density);
        dotPointPaint.setColor(Color.argb(180, 0, 0, 0));
        dotPointPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the smaller of the two offered sizes for both sides, so the wheel stays round.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centX = w / 2.0f;
        // Example with w 400 and a 10 px dot: centX 200, outer radius 170, inner radius 72, and
        // the dot starts at x 40, y 200, on the left edge of the band.
        colorWheelRadius = centX * 0.9f - dotPointerRadius;
        touchX = centX - colorWheelRadius + dotPointerRadius;
        touchY = centX;
        centerImageRadius = w * 0.18f;
        Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picker_color_image);
        // The source bitmap is recycled once scaled, unless the scaling handed it back unchanged.
        // The scaled copy is recycled in onDetachedFromWindow.
        colorWheelBitmap = Bitmap.createScaledBitmap(localBitmap, w, h, true);
        if (localBitmap != colorWheelBitmap) localBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        float dx = x - centX;
        float dy = y - centX;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double angle = Math.atan2(dy, dx);
        float angleInDegrees = (float) Math.toDegrees(angle);
        // atan2 gives -180 to 180 with y pointing down; adding 180 maps it to 0..360, so a touch
        // right of the centre gives hue 180, below it 270, above it 90, and left of it 0 or 360.
        float degrees = angleInDegrees + 180;
        colorHSV[0] = degrees;
        // The dot's old square is redrawn too, so the dot does not stay painted there.
        postInvalidate((int) Math.ceil(touchX - dotPointerRadius),
                (int) Math.ceil(touchY - dotPointerRadius),
                (int) Math.ceil(touchX + dotPointerRadius),
                (int) Math.ceil(touchY + dotPointerRadius));
        // Touches outside the band are moved along the same angle onto its inner or outer edge, so
        // the dot stays in the ring while the hue is taken from the touch unchanged.
        if (distance < centerImageRadius) {
            touchX = centX + (float) Math.cos(angle) * centerImageRadius;
            touchY = centX + (float) Math.sin(angle) * centerImageRadius;
        } else if (distance > colorWheelRadius) {
            touchX = centX + (float) Math.cos(angle) * colorWheelRadius;
            touchY = centX + (float) Math.sin(angle) * colorWheelRadius;
        } else {
            touchX = x;
            touchY = y;
        }

        // Invalidates a square around the dot's new position.
        postInvalidate((int) Math.ceil(touchX - dotPointerRadius),
                (int) Math.ceil(touchY - dotPointerRadius),
                (int) Math.ceil(touchX + dotPointerRadius),
                (int) Math.ceil(touchY + dotPointerRadius));
        int color = Color.HSVToColor(colorHSV);
        // The listener must be set before touches arrive; it is called on every event, including
        // moves and the final lift.
        mRoundnessWheelColorChangerListener.onWheelColorChange(color);
        return true;
    }

    /**
     * Copies hue and value but not saturation, and puts the dot on the outer edge at that hue's
     * angle, measured from the left to match onTouchEvent: hue 90 lands straight above the centre.
     * Called before the first onSizeChanged, the centre and radius are still zero, and that later
     * call moves the dot to its start point.
     */
    public void setColorValue(float[] hsv) {
        colorHSV[0] = hsv[0];
        colorHSV[2] = hsv[2];
        float angle = (float) Math.toRadians(hsv[0]);
        touchX = (centX - ((int) (Math.cos(angle) * colorWheelRadius)));
        touchY = (centX - ((int) (Math.sin(angle) * colorWheelRadius)));
        postInvalidate();
    }

    public float getColorH() {
        return colorHSV[0];
    }

    public void setColorV(float v) {
        // Only stores the value; nothing is redrawn and no listener is told until the next touch.
        colorHSV[2] = v;
    }

    public float[] getColorHSV() {
        // Returns the live array, so writes to it change the picker's state.
        return colorHSV;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(colorWheelBitmap, 0.0f, 0.0f, colorWheelPaint);
        canvas.drawCircle(touchX, touchY, dotPointerRadius, dotPointPaint);
    }

    public interface RoundnessWheelColorChangerListener {
        void onWheelColorChange(int color);
    }

    public void setOnRoundnessWheelColorChangerListener(RoundnessWheelColorChangerListener listener) {
        mRoundnessWheelColorChangerListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the same size, the view gets no onSizeChanged: the wheel recycled in
        // onDetachedFromWindow is built again here, and the dot stays where it was.
        if (colorWheelBitmap != null && colorWheelBitmap.isRecycled()) {
            float x = touchX, y = touchY;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            touchX = x;
            touchY = y;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling here is why onAttachedToWindow checks isRecycled and builds the wheel again
        // before the next draw.
        colorWheelBitmap.recycle();
    }
}

/*
 * Draws a vertical slider from two bitmaps: a background stretched to the view and a thumb
 * centered on touchY. Its value runs from 0 at the bottom to maxValue at the top; dragging maps Y
 * to a value, while setValue animates the thumb to a value set in code. The listener hears start
 * on ACTION_DOWN and, on release or cancel, the final value then stop. isCanTouch blocks both
 * touch and setValue.
 */
package xjm.fenda_android;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EQSeekBar extends View{

    private Bitmap bgBitmap;
    private Bitmap pointBitmap;
    private Paint imagePaint;
    private float height;
    private float touchY;
    private float left;
    /**
     * Starts at the middle of the default 0..10 range, matching touchY set to half the view height
     * in onSizeChanged.
     */
    private int value = 5;
    private boolean isCanTouch = true;
    private onEQSeekBarValueChangeListener eqSeekBarValueChangeListener;
    private boolean isTouching = false;

    private int maxValue = 10;

    /**
     * Also resets value to half, rounded down: 9 gives 4.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = maxValue/2;
    }

    public EQSeekBar(Context context) {
        super(context);
        init();
    }

    public EQSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EQSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);//抗锯齿
        imagePaint.setDither(true);//防抖动
        imagePaint.setFilterBitmap(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bg);
        bgBitmap = Bitmap.createScaledBitmap(source,w,h,true);
        if (source != bgBitmap) source.recycle();
        source = BitmapFactory.decodeResource(getResources(), R.drawable.eq_point);
        // Thumb is 35% of the width wide and 80% tall; height, 40% of the width, is half the
        // thumb, so drawing at touchY-height centers it on touchY, and left centers it across.
        // E.g. w=100: thumb 35x80, left 32.5, height 40.
        pointBitmap = Bitmap.createScaledBitmap(source,(int)(w*0.35f),(int)(w*0.80f),true);
        height = w*0.4f;
        touchY = h*0.5f;
        left = w*0.5f-w*0.35f*0.5f;
        if (source != pointBitmap) source.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked bar still consumes the event so it does not fall through to views behind it.
        if(!isCanTouch) return true;
        float y = event.getY();
        // Within height of either edge the value snaps to maxValue or 0 and the thumb is clamped,
        // keeping it inside the view.
        if(y<height) {
            y=height;
            touchY = y;
            value = maxValue;
        }else if(y>(getHeight()-height)) {
            y=getHeight()-height;
            touchY = y;
            value= 0;
        }else{
            touchY = y;
            // Example: view 400 tall, height 40, maxValue 10, touch at 200 gives 10 -
            // (int)(160/320*10) = 10 - 5 = 5.
            value = maxValue - (int)(((touchY-height)/(getHeight()-height*2f))*maxValue);
        }
        postInvalidate();

        // Moves only redraw; the value is reported at release or cancel. The listener must be set
        // before touches arrive, as the activity does in onCreate.
        if(event.getAction()==MotionEvent.ACTION_UP|| event.getAction()==MotionEvent.ACTION_CANCEL) {
            eqSeekBarValueChangeListener.onValueChange(value);
            isTouching = false;
            eqSeekBarValueChangeListener.onStopTouch();
        }
        else if(event.getAction()==MotionEvent.ACTION_DOWN) {
            eqSeekBarValueChangeListener.onStarTouch();
            isTouching = true;
        }
        return true;
    }

    public void setEqSeekBarValueChangeListener(onEQSeekBarValueChangeListener eqSeekBarValueChangeListener) {
        this.eqSeekBarValueChangeListener = eqSeekBarValueChangeListener;
    }

    public void setValue(int value_new){
        // Does nothing while touch is disabled, for values outside 0..maxValue, or for the current
        // value, so no animation starts.
        if(!isCanTouch) return;
        if(value_new>maxValue||value_new<0) return;
        if(value==value_new) return;

        this.value = value_new;
        float y;
        if(value == maxValue)
            y = height;
        else if(value==0)
            y = getHeight()-height;
        else
            y = height+(((float)maxValue)-(float)value)/(1f*maxValue)*(getHeight()-height*2);

        // Animates from wherever the thumb is now, over 350 ms, redrawing on every frame.
        ValueAnimator animator = ValueAnimator.ofFloat(touchY,y);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                touchY = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();

    }

    public int getValue() {
        return value;
    }

    public void setIsCanTouch(boolean isCanTouch) {
        this.isCanTouch = isCanTouch;
    }

    public boolean isTouching() {
        return isTouching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgBitmap,0,0,imagePaint);
        canvas.drawBitmap(pointBitmap,left,(touchY-height),imagePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the same size, the view gets no onSizeChanged: the bitmaps recycled in
        // onDetachedFromWindow are built again here, and the thumb stays where it was.
        if (bgBitmap != null && bgBitmap.isRecycled()) {
            float y = touchY;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            touchY = y;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are freed here; onSizeChanged, or onAttachedToWindow when the size has not
        // changed, creates fresh ones.
        bgBitmap.recycle();
        pointBitmap.recycle();
    }

    public interface onEQSeekBarValueChangeListener{
        void onValueChange(int value);
        void onStarTouch();
        void onStopTouch();
    }
}

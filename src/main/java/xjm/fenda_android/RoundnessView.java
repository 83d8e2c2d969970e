/*
 * Draws a filled circle centred in the view and can animate it as a pulse. startAnimation(true)
 * runs an endlessly reversing one-second animation that grows the radius from wheelRadius to 20
 * percent larger and back, with a grey outline. startClickAnimation() runs a single 300 ms
 * out-and-back pulse without the outline. BarAnimation writes the shared animationRadius and
 * invalidates, onDraw reads it while isAnimation is set, and onMeasure reserves room for the
 * largest radius plus the outline stroke.
 */
package xjm.fenda_android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * =================================================
 *
 * 自定义View
 *
 *
 * =======================================================
 */

public class RoundnessView extends View {

    //绘制圆的半径
    private float wheelRadius;
    //绘制圆的颜色
    private int wheelColor;

    //绘制的画笔
    private Paint wheelPaint;
    //绘制圆的动画
    private BarAnimation barAnimation;
    //View的边框的画笔
    private Paint linePaint;
    //View的边框的宽度
    private float lineWidth;
    /**
     * 是否处于播放动画的状态
     */
    private boolean isAnimation;

    /**
     * Passing false cancels whatever animation is attached and redraws at the rest radius.
     * zoomNumber is recomputed from wheelRadius on each start: a radius of 10 gives a swing of 2,
     * so the circle pulses between 10 and 12.
     */
    public void startAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
        if (isAnimation) {
            // A click pulse that this replaces never ends, so its outline flag is cleared here.
            isClickAnimation = false;
            animationRadius = wheelRadius;
            //让动画半径总比 绘制圆的半径 大百分之20，保证不超过背景的宽度
            zoomNumber = animationRadius * 0.2f;
            startAnimation(barAnimation);
        } else {
            clearAnimation();
            invalidate();
        }
    }


    /**
     * 是否播放了点击动画
     */
    private boolean isClickAnimation;

    /**
     * Replaces any running animation on this view, including the endless pulse, because a View
     * holds one animation at a time. When the click pulse ends, its listener also clears
     * isAnimation, so a pulse started with startAnimation(true) does not come back.
     */
    public void startClickAnimation() {
        this.isClickAnimation = true;
        this.isAnimation = true;
        BarAnimation clickAnimation = new BarAnimation();
        //播放的时间
        clickAnimation.setDuration(300);
        //播放的类型，是往返还是重新开始   返回就是从头开始，返回就是有退回到开始时候的状态
        clickAnimation.setRepeatMode(Animation.REVERSE);
        //重复的次数
        clickAnimation.setRepeatCount(1);
        animationRadius = wheelRadius;
        //让动画半径总比 绘制圆的半径 大百分之20，保证不超过背景的宽度
        zoomNumber = animationRadius * 0.2f;
        startAnimation(clickAnimation);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isClickAnimation = false;
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True while either the endless pulse or a click pulse is active.
     */
    public boolean getIsAnimation() {
        return isAnimation;
    }

    public RoundnessView(Context context) {
        super(context);
        // Passes null because there are no XML attributes in this constructor.
        init(null);
    }

    public RoundnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Attributes are read by position in the RoundnessView styleable array: index 1 is the
        // radius with a 10 px fallback, and index 0 is the colour with a green fallback.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundnessView);
        wheelRadius = typedArray.getDimension(R.styleable.RoundnessView_roundness_radius,
                10);
        wheelColor = typedArray.getColor(R.styleable.RoundnessView_roundness_color, Color.GREEN);
        //回收使用后的typedArray
        typedArray.recycle();

        //让动画半径总比 绘制圆的半径 大百分之20，保证不超过背景的宽度
        animationRadius = wheelRadius;
        zoomNumber = animationRadius * 0.2f;
        wheelPaint = new Paint();
        wheelPaint.setStyle(Paint.Style.FILL);
        wheelPaint.setAntiAlias(true);
        wheelPaint.setColor(wheelColor);
        barAnimation = new BarAnimation();
        //播放的类型，是往返还是重新开始   返回就是从头开始，返回就是有退回到开始时候的状态
        barAnimation.setRepeatMode(Animation.REVERSE);
        //重复的次数  无限重复
        barAnimation.setRepeatCount(Animation.INFINITE);
        //播放的时间
        barAnimation.setDuration(1000);

        // The outline paint strokes the circle with a width from the color_view_width dimension;
        // lineWidth also feeds onMeasure so the stroke has room.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        lineWidth = getResources().getDimension(R.dimen.color_view_width);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.rgb(200, 200, 200));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int measuredWidth = (int) wheelRadius
                * 2
                + getPaddingLeft()
                + getPaddingRight();
        int measuredHeight = (int) wheelRadius
                * 2
                + getPaddingTop()
                + getPaddingBottom();

        //因为圆在绘制的时候 ，是按照当前View的x y的位置开始绘制的，并且canvas画布是没有大小的，所以在外部需要给当前VIew设置一个大小
        setMeasuredDimension(Math.min(measuredWidth,  measuredHeight),
                Math.min(measuredWidth, measuredHeight));
    }

    //动画绘制半径：    播放动画的半径 是在前半径 和后半径之间变化的
    private float animationRadius;
    //前半径 和 后半径的差值
    private float zoomNumber;

    /**
     * 具体的绘制逻辑
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAnimation) {
            //绘制一个大小在指定数值之间变化的圆，以实现动画效果
            canvas.drawCircle(getWidth() / 2f,
                    getHeight() / 2f,
                    animationRadius,
                    wheelPaint);
            // The grey outline is drawn only for the endless pulse; during a click pulse only the
            // fill grows.
            if (!isClickAnimation) {
                canvas.drawCircle(getWidth() / 2f,
                        getHeight() / 2f,
                        animationRadius,
                        linePaint);
            }
        } else {
            //第一个参数是 x     第二个是 y   第三个是半径    第四个是画笔
            canvas.drawCircle(getWidth() / 2f,
                    getHeight() / 2f,
                    wheelRadius,
                    wheelPaint);
        }
    }

    //测量当前的控件的大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super result is overwritten at once, so the view is always square and sized from its
        // own fields whatever the parent allows. Radius 10, swing 2 and stroke 1 give 20 + 4 + 2 =
        // 26 px per side, room for the largest animated circle plus its stroke.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) (wheelRadius * 2f
                        + zoomNumber * 2f
                        + lineWidth * 2f),
                (int) (wheelRadius * 2f
                        + zoomNumber * 2f
                        + lineWidth * 2f));
    }

    /**
     * Runs as part of drawing on the UI thread; it only updates the radius and asks for another
     * frame.
     */
    private class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1 going forward and from 1 to 0 on the reversed
            // pass. The exact value 1 is skipped, so the peak stays just under wheelRadius +
            // zoomNumber. At 0.5, with radius 10 and swing 2, the circle is drawn at 11.
            super.applyTransformation(interpolatedTime, t);
            //只在 interpolatedTime 小于1时更新半径
            if (interpolatedTime < 1.0f) {
                //绘制半径在 wheelRadius 和 wheelRadius + zoomNumber 之间变化
                animationRadius = wheelRadius + interpolatedTime * zoomNumber;
                //重新绘制，这里是内部进行的重绘制
                invalidate();
            }
        }
    }


    /**
     * 设置转轮view绘制颜色
     *
     * @param wheelColor
     */
    public void setWheelViewColor(int wheelColor) {
        // Updates both the stored colour and the paint; postInvalidate lets this be called from a
        // thread other than the UI thread.
        this.wheelColor = wheelColor;
        wheelPaint.setColor(this.wheelColor);
        postInvalidate();
    }

    /**
     * 获取转轮view绘制颜色
     * @return
     */
    public int getWheelViewColor() {
        return this.wheelColor;
    }
}

package xjm.fenda_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义收音机频率选取拖动条视图
 */
public class RadioRuleSeekBar extends View {

    private Paint mPaint; // 画笔
    private Bitmap ruleBitMap; // 刻度图片
    private Bitmap pointBitmap; // 小图标图片
    private float touchX; // 小图标中心位置的X坐标
    private float pointWidth; // 小图标半个宽度
    private OnSeekBarProgressChange mOnSeekBarProgressChange; // 拖动条拖动的回调接口
    private int mProgress; // 收音机频率

    public RadioRuleSeekBar(Context context) {
        this(context, null);
        init();
    }

    public RadioRuleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioRuleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始画笔
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's size as is; with an unspecified spec the size can be 0, and
        // onSizeChanged then gets a zero or negative scale width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * View 大小变化时回调方法
     * @param w        尺寸宽度
     * @param h        尺寸高度
     * @param oldw    之前的宽度
     * @param oldh    之前的高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 加载小图标资源图片
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radio_toggle);
        // 获得图片宽度的一半
        pointWidth = pointBitmap.getWidth() / 2f;
        // 加载刻度资源图片
        ruleBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.radio_progress_bar);
        // 创建刻度图片
        ruleBitMap = Bitmap.createScaledBitmap(ruleBitMap, w - pointBitmap.getWidth(), (int)(h * 0.6f), true);
        // 创建小图标图片
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointBitmap.getWidth(), h, true);
        // 初始化为宽度默认起点位置
        touchX = pointWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制刻度
        canvas.drawBitmap(ruleBitMap,
                pointWidth,
                getHeight() - getHeight() * 0.5f - getHeight() * 0.5f * 0.5f, mPaint);
        // 绘制小图标
        canvas.drawBitmap(pointBitmap, touchX - pointWidth, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 处理滑动事件
        float x = event.getX();
        // Clamps the thumb center so the thumb stays fully inside the view; the ends pin the
        // frequency to exactly 87500 and 108000.
        if (x <= pointWidth) {
            touchX = pointWidth;
            mProgress = 87500;
        } else if (x >= getWidth() - pointWidth) {
            touchX = getWidth() - pointWidth;
            mProgress = 108000;
        } else {
            touchX = x;
            // Linear map across the track between the two thumb centers onto 87500..108000 over a
            // span of 20500; e.g. width 520, pointWidth 10: x=260 gives (250/500)*20500+87500 =
            // 97750.
            mProgress = (int)(((x - pointWidth) / (getWidth() - 2f * pointWidth)) * 20500 + 87500);
        }
        // 停止滑动时回调
        if (event.getAction() ==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
            // The listener must be set before any touch; ACTION_UP and ACTION_CANCEL report the
            // final value, and ACTION_DOWN reports nothing.
            mOnSeekBarProgressChange.onProgressChange(mProgress);
        }
        // 滑动过程中回调
        if (event.getAction()==MotionEvent.ACTION_MOVE) {
            mOnSeekBarProgressChange.onProgressMove(mProgress);
        }
        postInvalidate();
        // Always consumes the event so MOVE and UP keep arriving after DOWN.
        return true;
    }

    /**
     * 根据频率设置位置
     */
    public void setProgress(int freq){
        // Inverse of the touch mapping; no clamping here, so a freq outside 87500..108000 puts the
        // thumb past the track ends. Before layout, getWidth() and pointWidth are 0, so touchX
        // stays 0.
        float value = (freq - 87500) / 20500f;
        touchX = value * (getWidth() - 2f * pointWidth) + pointWidth;
        postInvalidate();
    }

    public void setOnSeekBarProgressChange(OnSeekBarProgressChange onSeekBarProgressChange) {
        mOnSeekBarProgressChange = onSeekBarProgressChange;
    }

    /**
     * 滑动进度的回调接口
     */
    public interface OnSeekBarProgressChange{
        void onProgressChange(int freq);
        void onProgressMove(int freq);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the same size, the view gets no onSizeChanged: the bitmaps released in
        // onDetachedFromWindow are built again here, and the thumb stays where it was.
        if (ruleBitMap == null && getWidth() > 0) {
            float x = touchX;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            touchX = x;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are nulled after recycle; onSizeChanged, or onAttachedToWindow when the size has
        // not changed, builds them again.
        if (ruleBitMap != null) {
            ruleBitMap.recycle();
            ruleBitMap = null;
        }
        if (pointBitmap != null) {
            pointBitmap.recycle();
            pointBitmap = null;
        }
    }
}

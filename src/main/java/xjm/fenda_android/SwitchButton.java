package xjm.fenda_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a tap toggles it, also when a click listener is set; a disabled switch ignores taps.
 * setChecked and toggle change the state and call the listener at once, when the state changes.
 * On: green track, thumb at the right; off: grey track, thumb at the left.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void toggle(boolean animate) {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public boolean performClick() {
        toggle(false);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.parseColor("#84c225") : Color.parseColor("#cccccc"));
        paint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}

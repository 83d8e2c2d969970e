/*
 * Splits the width into five slots and draws bars in slots 0, 2 and 4. While playing, each draw
 * advances the step and schedules the next draw 100 ms later, so the loop ends by itself once play
 * is false.
 */
package xjm.fenda_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正在播放的动画: three bars that rise and fall while setPlayAnimation(true), and stand still
 * otherwise.
 */
public class PlayingAnimationBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean play;
    private int step;

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#84c225"));
    }

    public void setPlayAnimation(boolean play) {
        this.play = play;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // While playing, heights follow |sin| between 20% and 100% of the view, offset per bar
            // so the bars move out of step; at rest they stand at 30%, 50% and 70%.
            double level = play ? 0.2 + 0.8 * Math.abs(Math.sin((step + 2 * i) * 0.4)) : 0.3 + 0.2 * i;
            float left = barWidth * (2 * i);
            canvas.drawRect(left, (float) (getHeight() * (1 - level)), left + barWidth, getHeight(), paint);
        }
        if (play) {
            step++;
            postInvalidateDelayed(100);
        }
    }
}

/*
 * Clips the image to the largest circle centred in the view on every draw. Rotation comes from one
 * lazily built animator on the view's rotation property, which startRotation starts or resumes and
 * stopRotation pauses.
 */
package xjm.fenda_android;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 圆形旋转的专辑封面: the image is cut to a circle; startRotation turns it like a record (one turn
 * in 20 s, again and again), stopRotation pauses it where it is.
 */
public class CirclePlayImageView extends ImageView {

    private final Path clipPath = new Path();
    private ObjectAnimator rotation;

    public CirclePlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotation() {
        // The animator is built once, so a later start continues the same turn instead of
        // restarting from 0°.
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
            rotation.setDuration(20000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(ValueAnimator.INFINITE);
        }
        // A paused animator resumes from its angle; one already running is left as it is.
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void stopRotation() {
        if (rotation != null) {
            rotation.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side, e.g. a 200×120 view gives a circle of radius 60 at
        // (100, 60).
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the clip from reaching later drawing on
        // this canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

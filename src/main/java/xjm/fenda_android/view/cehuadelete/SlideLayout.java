/*
 * Reveals the menu by scrolling this layout sideways: the menu child is laid out just past the
 * content's right edge, and a scrollX between 0 and the menu width shows that much of it. Touches
 * are taken only once a move passes the touch slop, so taps stay with the children. A drag then
 * scrolls by the finger's movement, and release animates scrollX to the menu width or back to 0,
 * telling the listener at each stage.
 */
package xjm.fenda_android.view.cehuadelete;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑删除的条目: the first child is the row's content, the second its menu, laid out to the right of
 * the content. A horizontal drag slides the menu in; on release the row opens when more than half
 * of the menu shows, else it closes. Taps still reach the children.
 */
public class SlideLayout extends FrameLayout {

    public interface OnStateChangeListener {
        void onOpen(SlideLayout layout);

        void onMove(SlideLayout layout);

        void onClose(SlideLayout layout);
    }

    private final int touchSlop;
    private View contentView;
    private View menuView;
    private float downX;
    private float lastX;
    private OnStateChangeListener onStateChangeListener;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout needs both of them, content first.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = contentView.getMeasuredWidth();
        // The menu is placed after FrameLayout's own layout, at x = content width, e.g. from 1080
        // to 1080 + 240.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both points are set here because onTouchEvent does not see this DOWN when a child
            // takes the gesture.
            downX = lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            // Keeps a scrolling parent, such as a list, from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX, e.g. from scroll 0 with lastX 300 and x
                // 260 it becomes 40; it is clamped to 0 through the menu width.
                int x = getScrollX() + (int) (lastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, menuView.getMeasuredWidth())), 0);
                lastX = event.getX();
                if (onStateChangeListener != null) {
                    onStateChangeListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the menu decides: with a 240 px menu, a scroll of 121 opens and 120 closes.
                if (getScrollX() > menuView.getMeasuredWidth() / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                break;
        }
        return true;
    }

    private void openMenu() {
        ObjectAnimator.ofInt(this, "scrollX", menuView.getMeasuredWidth()).start();
        if (onStateChangeListener != null) {
            onStateChangeListener.onOpen(this);
        }
    }

    public void closeMenu() {
        ObjectAnimator.ofInt(this, "scrollX", 0).start();
        if (onStateChangeListener != null) {
            onStateChangeListener.onClose(this);
        }
    }
}

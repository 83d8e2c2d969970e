package xjm.fenda_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 加载中的遮罩层. setVisibility(VISIBLE, ms) shows it and hides it again after ms, unless the
 * visibility is set again before that.
 */
public class RelativeLayoutTimeOut extends RelativeLayout {

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public RelativeLayoutTimeOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        removeCallbacks(hideRunnable);
        super.setVisibility(visibility);
    }

    public void setVisibility(int visibility, long ms) {
        setVisibility(visibility);
        if (visibility == VISIBLE) {
            postDelayed(hideRunnable, ms);
        }
    }
}

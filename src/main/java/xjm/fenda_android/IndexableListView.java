/*
 * Draws the adapter's SectionIndexer sections as a letter column over the list and maps touches in
 * that column to list positions. Drawing and touch both go through getIndexer, which yields null
 * unless the flag is on and the adapter is a SectionIndexer.
 */
package xjm.fenda_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引的列表: with setFastScrollEnabled(true) the adapter's sections ("#", A-Z) are drawn in a
 * column at the right edge, and touching a letter jumps to getPositionForSection of it.
 */
public class IndexableListView extends ListView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indexEnabled;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#84c225"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // The platform fast scroller is not switched on; the flag only turns on this view's own
        // index.
        indexEnabled = enabled;
        invalidate();
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        return indexEnabled && adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private float getIndexWidth() {
        // 24 dp, e.g. 72 px at density 3.
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first, so the letters sit on top of them.
        super.dispatchDraw(canvas);
        SectionIndexer indexer = getIndexer();
        if (indexer == null || indexer.getSections().length == 0) {
            return;
        }
        Object[] sections = indexer.getSections();
        // Each section gets an equal slice of the height, e.g. 27 sections in 540 px give 20 px
        // each. The text size is 80% of the slice, capped at 60% of the column width, and the
        // baseline sits at 0.8 of the slice.
        float cell = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(cell * 0.8f, getIndexWidth() * 0.6f));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() - getIndexWidth() / 2, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        SectionIndexer indexer = getIndexer();
        if (indexer != null && indexer.getSections().length > 0 && ev.getX() >= getWidth() - getIndexWidth()) {
            int count = indexer.getSections().length;
            // The touch y picks the slice under the finger, clamped so a drag above or below the
            // list stays on the first or last section; e.g. y 275 of 540 with 27 sections gives
            // 13.
            int section = Math.max(0, Math.min(count - 1, (int) (ev.getY() * count / getHeight())));
            setSelection(indexer.getPositionForSection(section));
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

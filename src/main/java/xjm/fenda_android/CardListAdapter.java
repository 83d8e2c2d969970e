/*
 * Feeds a list view with playlist entries, one row per entry, and shows or hides a separate empty
 * view whenever the adapter is built or refreshed. Each row shows its 1-based number and name. The
 * row matching CardActivity.currID, which counts from 1, is highlighted instead: it shows a
 * PlayingAnimationBar, a scrolling name and a black background, and the bar animates only while
 * CardActivity.mPlayStatePreset is 1. Callers change those static fields or the list, then call
 * notifyDataSetChanged so both the rows and the empty view follow.
 */
package xjm.fenda_android;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private List<BluzManagerData.PListEntry> list;
    private View emptyView;

    public CardListAdapter(List<BluzManagerData.PListEntry> list,View emptyView) {
        this.list = list;
        this.emptyView = emptyView;
        // Sets the empty view's visibility right away, so a list that starts empty shows it before
        // any refresh.
        showEmptyView();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base notification so the empty view follows the list's new size on every
        // refresh.
        showEmptyView();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their child views in a Holder tag, so findViewById runs only when a
        // row is first inflated.
        Holder h = null;
        if (convertView == null) {
            h = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.card_list_item, null);
            h.name = (TextView) convertView
                    .findViewById(R.id.music_list_musicName);
            h.index = (TextView) convertView.findViewById(R.id.music_list_index);
            h.log = (PlayingAnimationBar) convertView.findViewById(R.id.music_item_log);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        BluzManagerData.PListEntry music = list.get(position);
        h.name.setText(music.name);

        // Example: position 0 shows "1"; with currID 3, the row at position 2 is the highlighted
        // one.
        h.index.setText("" + (position + 1));
        // Highlight the entry that is currently playing
        if(position == CardActivity.currID-1){
            h.index.setVisibility(View.GONE);
            h.log.setVisibility(View.VISIBLE);
            if(CardActivity.mPlayStatePreset == 1){
                h.log.setPlayAnimation(true);
                h.log.invalidate();
            }else{
                h.log.setPlayAnimation(false);
                h.log.invalidate();
            }
            h.name.setSingleLine(true);
            h.name.setSelected(true);
            h.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            h.name.setTextColor(Color.parseColor("#84c225"));
            convertView.setBackgroundColor(Color.BLACK);
        }else{
            // Every highlight setting is undone here because a recycled row may have been the
            // highlighted one; background 0 is fully transparent.
            h.log.setPlayAnimation(false);
            h.log.setVisibility(View.INVISIBLE);
            h.index.setVisibility(View.VISIBLE);
            h.name.setEllipsize(TextUtils.TruncateAt.END);
            h.name.setTextColor(Color.WHITE);
            convertView.setBackgroundColor(0);
        }
        return convertView;
    }

    private void showEmptyView() {
        if (list == null || list.isEmpty()) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
    }

    private class Holder {
        private TextView name;
        private TextView index;
        private PlayingAnimationBar log;
    }
}

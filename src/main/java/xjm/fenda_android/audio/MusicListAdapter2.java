/*
 * Supplies rows for the indexed music list from a List of MusicData: each row shows a 1-based
 * number, name, artist and formatted duration. The row at
 * Constant.MusicPlayData.CURRENT_PLAY_INDEX is drawn highlighted, with a PlayingAnimationBar that
 * animates while MediaPlayerHelper reports playing. It also implements SectionIndexer over "#"
 * plus A to Z so fast scrolling to a letter jumps to the first song whose name char matches. Every
 * notifyDataSetChanged shows the given empty view when the list is empty and hides it otherwise.
 */
package xjm.fenda_android.audio;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xjm.fenda_android.MusicData;
import xjm.fenda_android.PlayingAnimationBar;
import xjm.fenda_android.R;

public class MusicListAdapter2 extends BaseAdapter implements SectionIndexer {
    private LayoutInflater inflater;
    /**
     * Never null after setList, which substitutes an empty ArrayList; a given list is stored as
     * is, so its owner's changes appear on the next notify.
     */
    private List<MusicData> list;
    private final Context mContext;
    /**
     * Index 0, "#", stands for names starting with a digit; indexes 1 to 26 are the letters.
     */
    private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final View emptyView;

    public MusicListAdapter2(Context context, List<MusicData> list, View emptyView) {
        // setList runs before emptyView is assigned, so the showEmptyView inside its notify sees
        // null and does nothing; the explicit call below repeats it once the view is set.
        setList(list);
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.emptyView=emptyView;
        showEmptyView();
    }

    public void setList(List<MusicData> list) {
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a position, not a particular song.
        return i;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        showEmptyView();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // A recycled row reuses the Holder stored in its tag, avoiding findViewById on each call.
        // Since rows are reused, both branches below set background, colors, visibility and
        // ellipsize so a former highlighted row does not keep its look.
        if (view == null) {
            view = inflater.inflate(R.layout.music_list_item, null);
            holder = new Holder();
            holder.musicIndex = view.findViewById(R.id.music_list_index);
            holder.musicName = view.findViewById(R.id.music_list_musicName);
            holder.musicAuthor = view.findViewById(R.id.music_list_author);
            holder.musicTime = view.findViewById(R.id.music_list_time);
            holder.log = view.findViewById(R.id.music_item_log);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        MusicData data = list.get(i);
        // The shown number is 1-based: position 0 shows "1".
        holder.musicIndex.setText("" + (i + 1));
        holder.musicName.setText(data.getMusicName());
        holder.musicAuthor.setText(data.getMusicArtist());
        holder.musicTime.setText(MusicData.showTime(data.getMusicDuration()));

        if (i == Constant.MusicPlayData.CURRENT_PLAY_INDEX) {
            holder.musicIndex.setVisibility(View.GONE);
            holder.log.setVisibility(View.VISIBLE);
            holder.musicName.setSingleLine(true);
            holder.musicName.setSelected(true);
            holder.musicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            int color = Color.parseColor("#84c225");
            holder.musicName.setTextColor(color);
            holder.musicAuthor.setTextColor(color);
            holder.musicTime.setTextColor(color);
            view.setBackgroundColor(Color.BLACK);

            // The bar's animation reflects the player state at the time the row is drawn and
            // changes only when the list is redrawn, e.g. by selectItem's notify.
            if(MediaPlayerHelper.getInstance(mContext).isPlaying()){
                holder.log.setPlayAnimation(true);
                holder.log.invalidate();
            }else{
                holder.log.setPlayAnimation(false);
                holder.log.invalidate();
            }
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.log.setPlayAnimation(false);
            holder.musicIndex.setVisibility(View.VISIBLE);
            holder.log.setVisibility(View.INVISIBLE);
            holder.musicName.setEllipsize(TextUtils.TruncateAt.END);
            int color = Color.parseColor("#cccccc");
            holder.musicName.setTextColor(color);
            holder.musicAuthor.setTextColor(color);
            holder.musicTime.setTextColor(color);
        }
        return view;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per character of mSections, 27 entries in all.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks from the requested section back toward 0 and returns the lowest index matching the
        // nearest section that has any song. Example: asking for "C" (2) with no C songs but some
        // B songs returns the first B song. Section 0 matches a name char equal to any digit 0 to
        // 9; with no match at all, 0 is returned.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (String.valueOf(((MusicData) getItem(j)).getNameChar())
                                .equalsIgnoreCase(String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (String
                            .valueOf(((MusicData) getItem(j)).getNameChar())
                            .equalsIgnoreCase(
                                    String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    private class Holder {
        private TextView musicIndex;
        private TextView musicName;
        private TextView musicAuthor;
        private TextView musicTime;
        private PlayingAnimationBar log;
    }

    /**
     * Empty means null or no items; a null emptyView leaves nothing to change.
     */
    private void showEmptyView(){
        if(list==null||list.isEmpty()) {
            if(emptyView!=null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }else{
            if(emptyView!=null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Fills a list of FM channels, one swipe-to-delete row per FmEntry, and reports row actions to an
 * OnItemListioner. Each row shows the channel divided by 1000 with one decimal, green when
 * selected. Tapping a row notifies the listener and, unless it is already
 * FMActivity.currentPlayChannel, shows the loading view and asks the radio manager to select it;
 * tapping the revealed menu asks the listener to remove it. A shared state listener keeps at most
 * one row's menu open.
 */
package xjm.fenda_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.IRadioManager;

import java.util.ArrayList;
import java.util.List;

import xjm.fenda_android.FMActivity;
import xjm.fenda_android.R;
import xjm.fenda_android.enty.FmEntry;
import xjm.fenda_android.view.RelativeLayoutTimeOut;
import xjm.fenda_android.view.cehuadelete.SlideLayout;

public class FmAdapter extends BaseAdapter {


    private Context context;
    private List<FmEntry> list;
    private IRadioManager mRadioManager;
    /**
     * May be null; every callback checks before calling.
     */
    private final OnItemListioner onItemListioner;

    /**
     * The row whose menu is currently open, or null.
     */
    public SlideLayout slideLayout = null;
    private RelativeLayoutTimeOut loadingProgress;

    public interface OnItemListioner {
        //删除回调
        void onRemove(int position);

        //点击item回调
        void onItemClick(int position);

        //listview移动回调
        void onSmoothScrollToPosition(int position);
    }

    public FmAdapter(Context context, List<FmEntry> channelInfoModels, IRadioManager radioManager, RelativeLayoutTimeOut loadingProgress, OnItemListioner onItemListioner) {
        // Assigned before setList so the scroll callback in setList can fire during construction.
        this.onItemListioner = onItemListioner;
        this.context = context;
        setList(channelInfoModels, radioManager);
        this.loadingProgress = loadingProgress;
    }

    /**
     * 设置数据源，更新数据
     *
     * @param channelInfoModels 频道数据
     * @param radioManager      收音机管理接口
     */

    public void setList(List<FmEntry> channelInfoModels, IRadioManager radioManager) {

        this.mRadioManager = radioManager;
        // A null list becomes empty; otherwise the caller's list is kept without copying, so its
        // later changes show after the next refresh.
        if (channelInfoModels == null) {
            list = new ArrayList<>();
        } else {
            list = channelInfoModels;
        }
        // Every selected, non-null entry triggers a scroll callback, in list order.
        for (int i = 0; i < list.size(); i++) {
            FmEntry m = list.get(i);
            if (m != null && m.isSelect()) {
                if (onItemListioner != null) {
                    onItemListioner.onSmoothScrollToPosition(i);
                }
            }
        }
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused; the holder rides in the view's tag so lookups happen only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_slide, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FmEntry info = list.get(position);
        if (info != null) {
            float f;
            // E.g. channel 98500 gives 98.5 and "FM 98.5"; %.1f uses the default locale, so the
            // decimal mark may be a comma.
            f = (float) info.getChannel() / (float) 1000;
            holder.mfm.setText("FM " + String.format("%.1f", f));
            //选中的条目文字显示为绿色
            if (info.isSelect()) {
                holder.mfm.setTextColor(Color.parseColor("#84c225"));
            } else {
                holder.mfm.setTextColor(Color.parseColor("#e1e1e1"));
            }
        }

        // Listeners are set again on every bind so the captured position matches the row's current
        // data.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListioner != null) {
                    onItemListioner.onItemClick(position);
                }
                // A tap on the playing channel notifies the listener but selects nothing and skips
                // the refresh.
                if (list.get(position).getChannel() == FMActivity.currentPlayChannel) {
                    return;
                }
                if (mRadioManager != null) {
                    // The loading view is shown before the select call is issued.
                    loadingProgress.setVisibility(View.VISIBLE);
                    mRadioManager.select(list.get(position).getChannel());
                }
                notifyDataSetChanged();

            }
        });
        // Removal itself is left to the listener; the adapter only refreshes.
        holder.menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemListioner != null) {
                    onItemListioner.onRemove(position);
                }
                notifyDataSetChanged();

            }
        });
        // The row root from item_slide is a SlideLayout; closing it on bind keeps a reused view
        // from showing a menu opened for another row.
        SlideLayout sl = ((SlideLayout) convertView);
        sl.setOnStateChangeListener(new MyOnStateChangeListener());
        if (sl != null) {
            sl.closeMenu();//在绑定数据的时候，把容器关闭
        }
        return convertView;

    }


    /**
     * Used only as a holder for three views stored in the row's tag.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mfm;
        private TextView menuView;
        private View contentView;

        public ViewHolder(View view) {
            super(view);
            mfm = (TextView) view.findViewById(R.id.fm_name);//item显示的FM频道号
            menuView = (TextView) view.findViewById(R.id.menu);
            contentView = view.findViewById(R.id.content);
        }
    }

    class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

        @Override
        public void onOpen(SlideLayout layout) {
            slideLayout = layout;

        }

        @Override
        public void onMove(SlideLayout layout) {
            // Dragging a different row closes the one already open.
            if (slideLayout != null && slideLayout != layout) {
                slideLayout.closeMenu();//关闭
            }

        }

        @Override
        public void onClose(SlideLayout layout) {
            // Only clears the record when the closing row is the tracked one.
            if (slideLayout == layout) {
                slideLayout = null;
            }

        }
    }

}

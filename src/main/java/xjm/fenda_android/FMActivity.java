/*
 * Shows and controls a connected device's FM radio: tuning by dial or step buttons, scanning, and
 * saving and deleting preset stations. Device events reach the screen through the radio manager's
 * listeners and the shared MainActivity state. A main-thread Handler drives two loops: a 60 ms
 * pointer animation while scanning, and, for device 64, a one-second poll that rebuilds the radio
 * manager and re-reads its station list. Every list change goes through flushList, which converts
 * SDK entries to FmEntry rows, refreshes the adapter only when the visible content differs, and
 * stores the new list as the current one.
 */
package xjm.fenda_android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatix.utilslibrary.tools.LogUtils;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.adapter.FmAdapter;
import xjm.fenda_android.enty.FmEntry;
import xjm.fenda_android.view.RelativeLayoutTimeOut;

/**
 * The listeners and the Handler are built in the constructor, not in onCreate. So they already
 * exist when onCreate hands myOnItemListioner to the adapter and posts the first handler_get_list
 * message.
 */
public class FMActivity extends BaseActivity {

    private final String tag = "FMActivity";
    @BindView(R.id.loading_progress_view)
    RelativeLayoutTimeOut loadingProgress;
    @BindView(R.id.current_fm_layout)
    LinearLayout currentFmLayout;
    @BindView(R.id.current_fm)
    TextView currentFm;
    @BindView(R.id.fm_listView)
    ListView fmListView;
    @BindView(R.id.radio_left)
    ImageView radioLeft;
    @BindView(R.id.radio_mleft)
    ImageView radioMleft;
    @BindView(R.id.radio_search)
    ImageView radioSearch;
    @BindView(R.id.radio_right)
    ImageView radioRight;
    @BindView(R.id.radio_mright)
    ImageView radioMright;
    @BindView(R.id.radio_progress)
    RadioRuleSeekBar mRadioRuleSeekBar;
    @BindView(R.id.radio_text_value)
    TextView currentValueText;
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;
    @BindView(R.id.volume_seekbar)
    SeekBar volumeSeekBar;

    /**
     * Holds the station list exactly as last passed to flushList. Its indexes are the preset
     * positions sent with key 138 and the positions stepped through by id_play.
     */
    private List<BluzManagerData.RadioEntry> fmList = new ArrayList<>();
    private FmAdapter.OnItemListioner myOnItemListioner;
    private OnSwipeMenuItemClickListener menuItemClickListener;
    private BluzManagerData.OnScanCompletionListener mScanCompletionListener;
    private BluzManagerData.OnRadioUIChangedListener mRadioUIChangedListener;
    private IRadioManager mRadioManager;
    private MyOnManagerReadyListener myOnManagerReadyListener;
    /**
     * Channel in kHz, shown divided by 1000 as MHz, for example 98100 as "98.1 MHZ". Being static,
     * its value is shared by every instance and survives this screen.
     */
    public static int currentPlayChannel;
    /**
     * Set when the manager reports state 3 and cleared on scan completion. While true, the step
     * buttons do nothing and the polling loop skips its refresh.
     */
    private boolean mScan = false;
    /**
     * True only while the user drags the dial. It keeps the polling loop from replacing the list
     * and UI mid-drag.
     */
    private boolean isMove = false;
    /**
     * Index into fmList of the playing preset. sdkEntryToFmEntry updates it whenever a row matches
     * currentPlayChannel, and the preset buttons step it with wrap-around.
     */
    private int id_play = -1;
    List<FmEntry> lastFmList;
    private Handler mHandler;
    /**
     * Pointer angle in degrees. Each animation tick lowers it by 10, and it resets to 360 once it
     * reaches 0.
     */
    private int angle = 360;
    private final int handler_seach = 1001;
    private final int handler_get_list = 1002;
    private AnimatorSet sAnimatorSet;
    /**
     * Set only by the device 64 save path. flushList shows the success toast once a refreshed list
     * contains this entry, then clears it.
     */
    private FmEntry clickEntry;
    private ScaleInAnimationAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        ButterKnife.bind(this);
        // Devices 55, 56 and 57 each open a different screen from the EQ button, so only they show
        // it.
        if (MainActivity.deviceNumber == 55 || MainActivity.deviceNumber == 56 || MainActivity.deviceNumber == 57) {
            eqImageView.setVisibility(View.VISIBLE);
        }
        volumeSeekBar.setProgress(MainActivity.currentSound);
        // The volume is sent to the device only when the drag ends, not on every progress change.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(volumeSeekBar.getProgress());
                    LogUtils.writeToSDForMsg("FMActivity.onStopTrackingTouch.setVolume()," ,
                            " " + volumeSeekBar.getProgress(), "MainActivity3.txt");
                }
            }
        });
        if (MainActivity.deviceNumber == 64) {
            findViewById(R.id.eq_imageView).setVisibility(View.GONE);
        }
        // While dragging, only the labels update and isMove holds off polling. The device is tuned
        // once, on release, with the final progress in kHz.
        mRadioRuleSeekBar.setOnSeekBarProgressChange(new RadioRuleSeekBar.OnSeekBarProgressChange() {
            @Override
            public void onProgressChange(int progress) {
                if (mRadioManager != null) {
                    mRadioManager.select(progress);
                }
                isMove = false;
                flushList(fmList);
            }

            @Override
            public void onProgressMove(int progress) {
                isMove = true;
                currentValueText.setText(String.format("%.1f", ((float) progress) / 1000) + " MHZ");
                currentFm.setText("+  "+String.format("%.1f", ((float) progress) / 1000));
            }
        });
        // The radio manager is still null here and the list is empty. flushList later passes the
        // real rows and the current manager through setList on the wrapped FmAdapter.
        FmAdapter adapter = new FmAdapter(this, sdkEntryToFmEntry(fmList), mRadioManager, loadingProgress, myOnItemListioner);
        this.adapter = new ScaleInAnimationAdapter(adapter);
        this.adapter.setAbsListView( fmListView );
        fmListView.setAdapter(this.adapter);
        myOnManagerReadyListener = new MyOnManagerReadyListener();
        // Device 64 polls the list every second, starting at once. Other devices create the radio
        // manager once and then rely on its callbacks.
        if (MainActivity.deviceNumber == 64) {
            mHandler.removeMessages(handler_get_list);
            mHandler.sendEmptyMessageDelayed(handler_get_list,0);
        } else {
            setPrepeRadioMode();
        }
    }

    /**
     * Greys out the step, preset and save controls during a scan. The search button stays enabled
     * so the scan can still be cancelled.
     */
    private void setButtonEnable(boolean enabled) {
        radioLeft.setEnabled(enabled);
        radioMleft.setEnabled(enabled);
        radioRight.setEnabled(enabled);
        radioMright.setEnabled(enabled);
        currentFmLayout.setEnabled(enabled);
    }

    @OnClick({R.id.back_imageView,R.id.current_fm_layout, R.id.radio_left, R.id.radio_search, R.id.radio_right,
            R.id.radio_mleft, R.id.radio_mright, R.id.eq_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            // Saves the current channel as a preset with key 138's sibling command, key 137.
            // Device 64 leaves the list to the next poll, while other devices update fmList
            // locally.
            case R.id.current_fm_layout:
                BluzManagerData.RadioEntry entry = new BluzManagerData.RadioEntry();
                if (MainActivity.deviceNumber == 64) {//存台
                    if (mRadioManager != null) {
                        entry.channel = mRadioManager.getCurrentChannel();
                        clickEntry = new FmEntry();
                        clickEntry.setChannel(entry.channel);
                        clickEntry.setName(entry.name);
                    }
                    // If the channel is already in the last shown list, nothing is sent and
                    // clickEntry is cleared. The match uses FmEntry.contains semantics, that is,
                    // its equals.
                    if (lastFmList != null) {
                        if (lastFmList.contains(clickEntry)) {
                            clickEntry = null;
                            return;
                        }
                    }
                    int key = BluzManager.buildKey(4, 137);
                    MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, new byte[]{});
                    LogUtils.writeToSDForMsg("FMActivity.sendCustomCommand,存台" , "SET,key = 137 , 0 , 0", "MainActivity3.txt");
                    // Polls immediately instead of waiting a second, so the newly saved preset and
                    // the flushList toast appear sooner.
                    mHandler.removeMessages(handler_get_list);
                    mHandler.sendEmptyMessageDelayed(handler_get_list,0);
                    return;
                }
                if (mRadioManager != null) {
                    entry.channel = mRadioManager.getCurrentChannel();
                    for (int i = 0;i < fmList.size();i++) {
                        if (fmList.get(i).channel == entry.channel) {
                            fmList.remove(fmList.get(i));
                        }
                    }
                }
                int key = BluzManager.buildKey(4, 137);
                MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, new byte[]{});
                LogUtils.writeToSDForMsg("FMActivity.sendCustomCommand,存台" , "SET,key = 137 , 0 , 0", "MainActivity3.txt");
                // The appended entry carries only the channel. Its name keeps the RadioEntry
                // default.
                fmList.add(entry);
                Toast.makeText(this,R.string.add_success, Toast.LENGTH_LONG).show();
                flushList(fmList);
                break;
            case R.id.eq_imageView:
                if (MainActivity.deviceNumber == 55) {
                    Intent intent = new Intent(this, EQActivity.class);
                    intent.putExtra("titleStr", getString(R.string.local_music));
                    startActivity(intent);
                } else if (MainActivity.deviceNumber == 56) {
                    Intent intent = new Intent(this, XBassActivity.class);
                    intent.putExtra("titleStr", getString(R.string.local_music));
                    startActivity(intent);
                } else if (MainActivity.deviceNumber == 57) {
                    startActivity(new Intent(FMActivity.this, RemoteActivity.class));
                }
                break;
            case R.id.radio_left:
                if (mScan) {
                    return;
                }
                // Steps down 0.1 MHz and wraps at the band's low edge: 87500 − 100 = 87400, which
                // is below 87500, so the channel becomes 108000. The spinner stays up until
                // onChannelChanged hides it.
                currentPlayChannel = currentPlayChannel - 100;
                if (currentPlayChannel < 87500) {
                    currentPlayChannel = 108000;
                }
                if (mRadioManager != null) {
                    mRadioManager.select(currentPlayChannel);
                }
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_search:
                // The same button starts and cancels a scan. mScan itself is not changed here; it
                // follows the manager's state and completion callbacks.
                if (mScan) {
                    if (mRadioManager != null) {
                        mRadioManager.cancelScan();
                    }
                    setButtonEnable(true);
                } else {
                    searchRadio();
                    setButtonEnable(false);
                }
                break;
            case R.id.radio_right:
                if (mScan) {
                    return;
                }
                // Steps up 0.1 MHz and wraps at the top: 108000 + 100 = 108100, which is above
                // 108000, so the channel becomes 87500.
                currentPlayChannel = currentPlayChannel + 100;
                if (currentPlayChannel > 108000) {
                    currentPlayChannel = 87500;
                }
                LogUtils.i(tag, "currentPlayChannel radio_right = " + currentPlayChannel);
                if (mRadioManager != null) {
                    mRadioManager.select(currentPlayChannel);
                }
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_mleft:
                if (mScan) {
                    return;
                }
                if (fmList.size() == 0) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.please_scan_radio))
                            .positiveText(getString(R.string.ok_text)).show();
                    return;
                }
                // Moves to the previous preset with wrap-around. With three presets, id_play 0 (or
                // −1 before any match) becomes 2.
                if (id_play <= 0) {
                    id_play = fmList.size() - 1;
                } else {
                    id_play = id_play - 1;
                }
                if (mRadioManager != null) {
                    mRadioManager.select(fmList.get(id_play).channel);
                }
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_mright:
                if (mScan) {
                    return;
                }
                if (fmList.size() == 0) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.please_scan_radio))
                            .positiveText(getString(R.string.ok_text)).show();
                    return;
                }
                // Moves to the next preset with wrap-around. With three presets, id_play 2 becomes
                // 0.
                if (id_play >= fmList.size() - 1) {
                    id_play = 0;
                } else {
                    id_play = id_play + 1;
                }
                if (mRadioManager != null) {
                    mRadioManager.select(fmList.get(id_play).channel);
                }
                loadingProgress.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * Clears the manager field first, then requests a radio manager. MyOnManagerReadyListener
     * finishes the setup, so listeners are attached only after onReady.
     */
    private void setPrepeRadioMode() {
        clearCachedRadioManager();
        if (MainActivity.mBluzManager != null) {
            mRadioManager = MainActivity.mBluzManager.getRadioManager(myOnManagerReadyListener);
        }
    }
    
    // Clears the manager's cached field "radioManager" so a fresh radio manager is created.
    private void clearCachedRadioManager() {
        // Every declared field named "radioManager" on the manager's class is set to null by
        // reflection. An access failure is only printed, and the radio manager is still requested
        // afterwards.
        if (MainActivity.mBluzManager != null) {
            Field[] fields = MainActivity.mBluzManager.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                if (fieldName.equals("radioManager")) {
                    fields[i].setAccessible(true);
                    try {
                        fields[i].set(MainActivity.mBluzManager, null);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Registers the UI and scan listeners on the manager that just became ready, then shows its
     * current list. Each poll builds a new manager, so this runs again and re-reads the list each
     * time.
     */
    private class MyOnManagerReadyListener implements BluzManagerData.OnManagerReadyListener {
        @Override
        public void onReady() {
            mRadioManager.setOnRadioUIChangedListener(mRadioUIChangedListener);
            mRadioManager.setOnScanCompletionListener(mScanCompletionListener);
            List<BluzManagerData.RadioEntry> initList = mRadioManager.getList();
            flushList(initList);
        }
    }

    public FMActivity() {
        // Adapter callbacks. The scroll runs through post so it happens on the UI thread after the
        // list has laid out its current rows.
        myOnItemListioner = new FmAdapter.OnItemListioner() {//适配器点击事件
            @Override
            public void onSmoothScrollToPosition(final int position) {
                if (fmListView != null) {
                    fmListView.post(new Runnable(){
                        @Override
                        public void run() {
                            //选中在第三个，全部显示
                            fmListView.smoothScrollToPosition(position);
                            int lastVisiblePosition = fmListView.getLastVisiblePosition();
                            int fristVisiblePosition = fmListView.getFirstVisiblePosition();
                            // After the first scroll, a second scroll is chosen from the visible
                            // range so that neighbouring rows are visible around the selection.
                            if (position + 1 > lastVisiblePosition) {//前面置为第二个位置
                                fmListView.smoothScrollToPosition(position + 1);
                            } else if (position - 2 < fristVisiblePosition) {//后面置为第二个位置
                                fmListView.smoothScrollToPosition(position - 2);
                            }
                        }
                    });
                }
            }

            @Override
            public void onItemClick(int position) {//点击条目

            }

            // Removes the row locally and tells the device to delete preset number position with
            // key 138. This relies on fmList indexes matching the device's preset order.
            @Override
            public void onRemove(int position) {//删除
                fmList.remove(position);
                int key = BluzManager.buildKey(4, 138);
                MainActivity.mBluzManager.sendCustomCommand(key, position, 0, new byte[]{});
                LogUtils.writeToSDForMsg("FMActivity.sendCustomCommand," ,
                        "SET,key = 138 , " + position + " , 0", "MainActivity3.txt");
                flushList(fmList);
            }
        };
        // Same delete as onRemove, started from a swipe menu. The menu is closed before the list
        // changes.
        menuItemClickListener = new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
                closeable.smoothCloseMenu();
                fmList.remove(adapterPosition);
                int key = BluzManager.buildKey(4, 138);
                MainActivity.mBluzManager.sendCustomCommand(key, adapterPosition, 0, new byte[]{});
                LogUtils.writeToSDForMsg("FMActivity.sendCustomCommand," ,
                        "SET,key = 138 , " + adapterPosition + " , 0", "MainActivity3.txt");
                flushList(fmList);
            }
        };
        // When the scan ends, the buttons are enabled again. Device 64 ignores the returned list
        // because its poll reloads the presets.
        mScanCompletionListener = new BluzManagerData.OnScanCompletionListener() {
            @Override
            public void onCompletion(List<BluzManagerData.RadioEntry> list) {
                mScan = false;
                setButtonEnable(true);
                if (MainActivity.deviceNumber != 64) {
                    // fmList may be the manager's own list, which is the list passed here
                    fmList = new ArrayList<>();
                    fmList.addAll(list);
                    flushList(fmList);
                }
            }
        };
        mRadioUIChangedListener = new BluzManagerData.OnRadioUIChangedListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.writeToSDForMsg("FMActivity.mRadioManager.onStateChanged()," ,
                        "i = " + state, "MainActivity3.txt");
                // Starts the pointer animation loop. The handler keeps scheduling itself while
                // mScan stays true.
                if (state == 3) {//扫台
                    mScan = true;
                    mHandler.sendEmptyMessage(handler_seach);
                }
            }

            // The device's confirmed channel is the single source for the labels, dial position
            // and currentPlayChannel. It also hides the spinner shown by the step buttons and
            // re-marks the selected row.
            @Override
            public void onChannelChanged(int channel) {
                LogUtils.writeToSDForMsg("FMActivity.mRadioManager.onChannelChanged()," ,
                        "i = " + channel, "MainActivity3.txt");
                currentValueText.setText(String.format("%.1f", ((float) channel) / 1000) + " MHZ");
                currentFm.setText("+  "+String.format("%.1f", ((float) channel) / 1000));
                mRadioRuleSeekBar.setProgress(channel);
                currentPlayChannel = channel;
                LogUtils.i(tag, "currentPlayChannel onChannelChanged = " + channel);
                loadingProgress.setVisibility(View.GONE);
                flushList(fmList);
            }

            @Override
            public void onBandChanged(int band) {
                LogUtils.writeToSDForMsg("FMActivity.mRadioManager.onBandChanged()," ,
                        "i = " + band, "MainActivity3.txt");
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick moves the pointer 10 degrees and, while scanning, schedules the next
                // tick in 60 ms. The first tick after the scan ends animates the pointer back to
                // the centre and stops the loop.
                if (msg.what == handler_seach) {//扫台指针动画
                    angle = angle - 10;
                    if (angle <= 0) {
                        angle = 360;
                    }
                    mHandler.removeMessages(handler_seach);
                    if (mScan) {
                        startSeach(angle, false);
                        mHandler.sendEmptyMessageDelayed(handler_seach, 60);
                    } else {
                        startSeach(angle, true);
                    }
                } else if (msg.what == handler_get_list) {
                    // The next poll is scheduled before the early return. Polling therefore
                    // continues through scans and drags, and only the refresh is skipped.
                    mHandler.removeMessages(handler_get_list);
                    mHandler.sendEmptyMessageDelayed(handler_get_list,1000);
                    if (mScan || isMove) {//正在扫台，忽略
                        return;
                    }
                    setPrepeRadioMode();
                }
            }
        };
    }

    /**
     * Row content is compared with the previous list so the adapter is not reset, and its scale-in
     * animation not replayed, when a poll returns the same stations.
     */
    private void flushList(List<BluzManagerData.RadioEntry> newList) {
        List<FmEntry> fmEntryList = sdkEntryToFmEntry(newList);
        if (listChange(lastFmList, fmEntryList)) {
            BaseAdapter decoratedBaseAdapter = adapter.getDecoratedBaseAdapter();
            if (decoratedBaseAdapter instanceof FmAdapter) {
                FmAdapter fmAdapter = (FmAdapter) decoratedBaseAdapter;
                if (fmAdapter != null) {
                    fmAdapter.setList(fmEntryList,mRadioManager);
                }
            }
        }
        if (fmEntryList != null) {
            if (fmEntryList.contains(clickEntry)) {
                if (clickEntry != null) {
                    Toast.makeText(this,R.string.add_success, Toast.LENGTH_LONG).show();
                    clickEntry = null;
                }
            }
        }
        // fmList becomes the very list passed in, not a copy. Later removals change that object.
        lastFmList = fmEntryList;
        fmList = newList;
    }

    /**
     * Null entries are skipped. id_play takes the index in newList of the row playing
     * currentPlayChannel. If no row matches, id_play keeps its old value.
     */
    private List<FmEntry> sdkEntryToFmEntry(List<BluzManagerData.RadioEntry> newList) {
        List<FmEntry> fmEntryList = new ArrayList<>();
        if (newList != null) {
            for (int i = 0; i < newList.size(); i++) {
                BluzManagerData.RadioEntry entry = newList.get(i);
                if (entry != null) {
                    FmEntry fmEntry = new FmEntry();
                    fmEntry.setChannel(entry.channel);
                    fmEntry.setName(entry.name);
                    if (entry.channel == currentPlayChannel) {
                        fmEntry.setSelect(true);
                        id_play = i;
                    } else {
                        fmEntry.setSelect(false);
                    }
                    fmEntryList.add(fmEntry);
                }
            }
        }
        return fmEntryList;
    }

    /**
     * Only channel and selection are compared, so a change of name alone does not refresh. Two
     * empty lists still count as changed.
     */
    private boolean listChange(List<FmEntry> list, List<FmEntry> otherList) {
        //若有一个为空，则刷新
        if (list == null || list.isEmpty()) {
            return true;
        }
        if (otherList == null || otherList.isEmpty()) {
            return true;
        }
        //若两个个数不同，则刷新
        if (list.size() != otherList.size()) {
            return true;
        }
        for (int i = 0;i < list.size();i++) {
            FmEntry model1 = list.get(i);
            FmEntry model2 = otherList.get(i);

            if (model1 == null || model2 == null) {
                return true;
            }
            if (model1.getChannel() != model2.getChannel()) {
                return true;
            }
            if (model1.isSelect() != model2.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until a radio manager exists. The scan state arrives later through
     * onStateChanged.
     */
    private void searchRadio() {
        if (mRadioManager == null) {
            return;
        }
        mRadioManager.scan();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean messageBean) {
        // Closes on code 1001, re-syncs the volume bar on 1006, and on 1007 closes whenever
        // MainActivity.currentMode is no longer 4.
        if (messageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        } else if (messageBean.getMessageCode() == BussMessageBean.OnVolumeChanged) {
            volumeSeekBar.setProgress(MainActivity.currentSound);
        } else if (messageBean.getMessageCode() == BussMessageBean.OnModeChanged) {
            if (MainActivity.currentMode != 4) {
                LogUtils.i(tag, "当前播放模式 = " + MainActivity.currentMode);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both message kinds ends the self-rescheduling animation and polling loops,
        // which would otherwise keep running after the screen is gone.
        mHandler.removeMessages(handler_seach);
        mHandler.removeMessages(handler_get_list);
    }

    /**
     * Places the search icon on a circle of radius 30 px, offset by −8 degrees. For angle 360 it
     * uses 352°: cos ≈ 0.990 and sin ≈ −0.139 give x ≈ 29.7 and y ≈ −4.2. Each 20 ms linear move
     * starts from the current translation, and isEnd moves the icon back to 0,0.
     */
    public void startSeach(int angle,boolean isEnd) {
        double sin = Math.sin((angle - 8) % 360 * Math.PI / 180);
        double cos = Math.cos((angle - 8) % 360 * Math.PI / 180);

        float x = (float)(30 * cos);
        float y = (float)(30 * sin);
        float startx = radioSearch.getTranslationX();
        float starty = radioSearch.getTranslationY();

        ObjectAnimator translationX = null, translationY = null;
        sAnimatorSet = new AnimatorSet();
        if (isEnd) {//回到中心
            translationX = ObjectAnimator.ofFloat(radioSearch, "translationX", startx, 0);
            translationY = ObjectAnimator.ofFloat(radioSearch, "translationY", starty, 0);
            sAnimatorSet.playTogether(translationX, translationY);
        } else {//指针移动
            translationX = ObjectAnimator.ofFloat(radioSearch, "translationX", startx, x);
            translationY = ObjectAnimator.ofFloat(radioSearch, "translationY", starty, y);
            sAnimatorSet.playTogether(translationX, translationY);
        }
        sAnimatorSet.setDuration(20);
        sAnimatorSet.setInterpolator(new LinearInterpolator());
        sAnimatorSet.start();
    }
}

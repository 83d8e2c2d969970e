/*
 * Shows a connected device's playlist and controls its playback through the music manager obtained
 * from MainActivity.mBluzManager. Startup schedules a delayed fetch. Device number 64 first sends
 * custom command key (3, 0x88) once a second until an event with value 1 arrives, and the others
 * wait 1.5 s. setPrepareCardMode then gets the manager and pages the playlist in at most five
 * entries at a time through mOnPListEntryReadyListener. Device callbacks update currID,
 * mPlayStatePreset and loopMode, which the click handler reads to pick the next command, while
 * selectItem refreshes and scrolls the list.
 */
package xjm.fenda_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.zensatix.utilslibrary.tools.LogUtils;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.view.RelativeLayoutTimeOut;

/**
 * Overrides BaseActivity's busMessageEventBus(BussMessageBean) and adds a second subscriber for
 * CustomCommandBean events.
 */
public class CardActivity extends BaseActivity {
    private final String tag = "CardActivity";
    @BindView(R.id.tv_no_music_list)
    TextView tv_no_music_list;
    @BindView(R.id.music_list)
    ListView tfmusicList;
    @BindView(R.id.play_seekbar)
    ProgressBar playSeekBar;
    @BindView(R.id.music_play)
    ImageView musicPlay;
    @BindView(R.id.play_mode_imageView)
    ImageView playMode;
    @BindView(R.id.volume_seekbar)
    SeekBar volumeSeekBar;
    private IMusicManager mMusicManager;
    /**
     * The adapter holds this same list instance, so appended entries appear after
     * notifyDataSetChanged in selectItem. Each fetch clears it, then entries are only appended, in
     * device order, and list clicks send position + 1, so device indices are 1-based.
     */
    private List<BluzManagerData.PListEntry> mPListEntryList = new ArrayList<>();// 歌曲列表
    /**
     * Static, so the value outlives an instance. It is set from MusicEntry.index, stays -1 until
     * the first entry change, and is compared against list positions in selectItem.
     */
    public static int currID = -1;//当前播放歌曲的ID
    /**
     * Static. The play button calls play() when this is 2 and pause() for any other value,
     * including the initial -1.
     */
    public static int mPlayStatePreset = -1;// 播放状态
    private ScaleInAnimationAdapter adapter;
    /**
     * Last value from onLoopChanged, default 0. The play mode button cycles it 0 -> 3 -> 1 -> 0.
     */
    private int loopMode;
    @BindView(R.id.loading_progress_view)
    RelativeLayoutTimeOut loadingProgress;
    /**
     * True while playlist pages are still arriving. While it is set, the entry, loop and state
     * callbacks leave the loading overlay visible.
     */
    private boolean isLoading;
    /**
     * Controls whether the handler actually sends the custom command. It is cleared once the music
     * manager is ready and set again by event 1007 when currentMode is 8 or 2.
     */
    private boolean get0x88=true;
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;
    /**
     * Time of the last accepted list click, used for the 200 ms click filter.
     */
    private long last_click_time;
    private static final int handler_get_musiclist=10001;
    private static final int handler_get_0x88=100088;
    /**
     * Main-thread handler for two messages: handler_get_musiclist runs setPrepareCardMode when a
     * manager exists, and handler_get_0x88 reschedules itself every second.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==handler_get_musiclist){
                // Removing queued copies merges the several scheduling paths (onCreate, event
                // 1004, the 0x88 event, a tap on the empty-list text) into one setPrepareCardMode
                // call.
                handler.removeMessages(handler_get_musiclist);
                // Without a manager (not connected) the fetch is skipped, as the 0x88 poll skips
                // its send.
                if (MainActivity.mBluzManager!=null){
                    setPrepareCardMode();
                }
            }else if (msg.what==handler_get_0x88){
                // If get0x88 is false or the manager is null, the send is skipped, but the message
                // is still rescheduled below. Polling therefore runs once a second until the 0x88
                // event handler or onDestroy removes it.
                if (MainActivity.mBluzManager!=null&&get0x88){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3,0x88),0,0,new byte[0]);
                    com.zensatix.utilslibrary.tools.LogUtils.i(tag,"获取0x88");
                }

                handler.removeMessages(handler_get_0x88);
                handler.sendEmptyMessageDelayed(handler_get_0x88,1000);
            }

        }
    };

    //播放进度条
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeats every second. Each entry change restarts it after removeCallbacks, so only
            // one loop runs, and only onDestroy stops it.
            playSeekBar.setProgress(mMusicManager.getCurrentPosition());
            handler.postDelayed(progressRunnable, 1000);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        ButterKnife.bind(this);
        CardListAdapter cardListAdapter = new CardListAdapter(mPListEntryList,tv_no_music_list);
        // Wraps the list adapter for scale-in animation, and setAbsListView gives the wrapper the
        // list it animates.
        adapter =new ScaleInAnimationAdapter(cardListAdapter);
        adapter.setAbsListView(tfmusicList);
        tfmusicList.setAdapter(adapter);

        // The eq button is visible only for device numbers 55, 56 and 57, the three values
        // onViewClicked routes to a screen.
        if (MainActivity.deviceNumber == 55 || MainActivity.deviceNumber==56||MainActivity.deviceNumber==57){
            eqImageView.setVisibility(View.VISIBLE);
        }
        tfmusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMusicManager != null) {
                    // The overlay is shown even when the click below is filtered out.
                    loadingProgress.setVisibility(View.VISIBLE);
                    long current_time=System.currentTimeMillis();
                    // A click within 200 ms of the last accepted one is ignored. For example,
                    // clicks at 1000 and 1150 ms send only the first select. Position 0 selects
                    // device entry 1.
                    if (current_time-last_click_time>200){
                        mMusicManager.select(position+1);
                        last_click_time=current_time;
                    }
                }
            }
        });
        // Shown with the 60000 ms value passed to RelativeLayoutTimeOut while the first fetch is
        // pending.
        loadingProgress.setVisibility(View.VISIBLE,60000L);
        // Device 64 waits for the 0x88 reply before fetching; every other device fetches after a
        // fixed 1500 ms.
        if (MainActivity.deviceNumber==64){
            handler.sendEmptyMessageDelayed(handler_get_0x88,1000);
        }else {
            handler.removeMessages(handler_get_musiclist);
            handler.sendEmptyMessageDelayed(handler_get_musiclist, 1500);
        }

        volumeSeekBar.setProgress(MainActivity.currentSound);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the drag ends, not on every progress step, and only
                // when the manager exists.
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                    LogUtils.writeToSDForMsg("CardActivity.onStopTrackingTouch.setVolume()," , " " +volumeSeekBar.getProgress(), "MainActivity3.txt");
                }
            }
        });
    }

    //获取歌曲信息
    private void setPrepareCardMode() {
            loadingProgress.setVisibility(View.VISIBLE);
            isLoading = true;
            // A refetch reads the device's list from its start again.
            mPListEntryList.clear();
            adapter.notifyDataSetChanged();
            // ALWAYS_SCROLL makes the list follow new rows while pages arrive, and the last page
            // resets it to NORMAL.
            tfmusicList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            // The returned manager is stored before the listeners below are attached. onReady
            // reads it through the field.
            mMusicManager = MainActivity.mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // Requests the next page, starting after the entries already held and taking
                    // at most five. For example, with 12 on the device and 10 held, this gives
                    // index 11 and count 2.
                    int size = mMusicManager.getPListSize() - mPListEntryList.size();
                    int index = mPListEntryList.size() + 1;
                    int count = 5;
                    if (size < 5) {
                        count = size;
                    }
                    mMusicManager.getPList(index, count, mOnPListEntryReadyListener);
                    LogUtils.writeToSDForMsg("CardActivity.mMusicManager.getPList()," , "start = "+ index +" count = "+count, "MainActivity3.txt");
                    com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.mMusicManager.getPList()," , "start = "+ index +" count = "+count);
                    // Once the manager is ready the poll stops sending, although its message keeps
                    // rescheduling.
                    get0x88=false;
                }
            });
            mMusicManager.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
                @Override
                public void onChanged(BluzManagerData.MusicEntry musicEntry) {
                    com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.OnMusicEntryChangedListener.onChanged()," , "entry = "+musicEntry+"");
                    LogUtils.writeToSDForMsg("CardActivity.OnMusicEntryChangedListener.onChanged()," , "entry = "+musicEntry+"", "MainActivity3.txt");
                    currID = musicEntry.index;
                    selectItem();
                    playSeekBar.setMax(mMusicManager.getDuration());
                    playSeekBar.setProgress(mMusicManager.getCurrentPosition());
                    // Clearing pending callbacks first keeps a single progress loop running.
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                    // While paging is still in progress the overlay stays up, so only the final
                    // page hides it.
                    if (!isLoading) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            });
            mMusicManager.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
                @Override
                public void onLoopChanged(int loop) {
                    LogUtils.writeToSDForMsg("CardActivity.OnMusicUIChangedListener.onLoopChanged()," , "loop = "+loop+"", "MainActivity3.txt");
                    com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.OnMusicUIChangedListener.onLoopChanged()," , "loop = "+loop+"");
                    loopMode = loop;
                    // Loop values other than 0, 3 and 1 leave the icon unchanged.
                    if (loop == 0) {
                        playMode.setImageResource(R.drawable.list_loop);
                    } else if (loop == 3) {
                        playMode.setImageResource(R.drawable.random_play);
                    } else if (loop == 1) {
                        playMode.setImageResource(R.drawable.single_tune_circulation);
                    }
                    if (!isLoading) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStateChanged(int playState) {
                    LogUtils.writeToSDForMsg("CardActivity.OnMusicUIChangedListener.onStateChanged()," , "playState = "+playState+"", "MainActivity3.txt");
                    com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.OnMusicUIChangedListener.onStateChanged()," , "playState = "+playState+"");
                    mPlayStatePreset = playState;
                    if (!isLoading) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    selectItem();
                    // Only state 1 shows the music_stop icon; every other state shows music_play.
                    if (playState == 1) {
                        musicPlay.setImageResource(R.drawable.music_stop);
                    } else {
                        musicPlay.setImageResource(R.drawable.music_play);
                    }
                }
            });
    }

    /**
     * Dispatches on the view id. Playback buttons show the overlay and do nothing without a music
     * manager; the device callbacks later hide the overlay.
     */
    @OnClick({R.id.music_play, R.id.music_next, R.id.music_previous, R.id.play_mode_imageView, R.id.back_imageView, R.id.tv_no_music_list,R.id.eq_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.eq_imageView:
                // Each eq device number opens its own screen. Other numbers do nothing, and
                // onCreate keeps the button hidden for them.
                if (MainActivity.deviceNumber==55){
                    Intent intent=new Intent(this,EQActivity.class);
                    startActivity(intent);
                }else if (MainActivity.deviceNumber==56){
                    Intent intent=new Intent(this,XBassActivity.class);
                    startActivity(intent);
                 }else if(MainActivity.deviceNumber==57){
                    Intent intent=new Intent(this,RemoteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.music_play:
                if (mMusicManager != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    // 获取当前播放状态
                    if (mPlayStatePreset == 2) {
                        mMusicManager.play();
                        LogUtils.writeToSDForMsg("CardActivity.mMusicManager.play()" , "", "MainActivity3.txt");
                    } else {
                        mMusicManager.pause();
                        LogUtils.writeToSDForMsg("CardActivity.mMusicManager.pause()" , "", "MainActivity3.txt");
                    }
                }
                break;
            case R.id.music_next:
                if (mMusicManager != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mMusicManager.next();
                    LogUtils.writeToSDForMsg("CardActivity.mMusicManager.next()" , "", "MainActivity3.txt");

                }
                break;
            case R.id.music_previous:
                if (mMusicManager != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mMusicManager.previous();
                    LogUtils.writeToSDForMsg("CardActivity.mMusicManager.previous()" , "", "MainActivity3.txt");
                }
                break;
            case R.id.play_mode_imageView:
                if (mMusicManager != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    // Asks the device for the next mode in the cycle. loopMode changes only when
                    // onLoopChanged reports back.
                    if (loopMode == 0) {
                        mMusicManager.setLoopMode(3);
                        LogUtils.writeToSDForMsg("CardActivity.mMusicManager.setLoopMode()" , "SHUFFLE", "MainActivity3.txt");
                    } else if (loopMode == 3) {
                        mMusicManager.setLoopMode(1);
                        LogUtils.writeToSDForMsg("CardActivity.mMusicManager.setLoopMode()" , "SINGLE" , "MainActivity3.txt");
                    } else if (loopMode == 1) {
                        mMusicManager.setLoopMode(0);
                        LogUtils.writeToSDForMsg("CardActivity.mMusicManager.setLoopMode()" , "ALL", "MainActivity3.txt");
                    }
                }
                break;
            case R.id.tv_no_music_list:
                if (MainActivity.mBluzManager!=null){
                    // Tapping the empty-list text sets device mode 2 and refetches at once,
                    // replacing any pending fetch.
                    MainActivity.mBluzManager.setMode(2);
                }
                handler.removeMessages(handler_get_musiclist);
                handler.sendEmptyMessageDelayed(handler_get_musiclist, 0);

                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean message) {
        // 1001 closes the screen, 1006 refreshes the volume bar from MainActivity.currentSound,
        // and 1007 and 1004 are handled below.
        if (message.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        } else if (message.getMessageCode() == BussMessageBean.OnVolumeChanged) {
            volumeSeekBar.setProgress(MainActivity.currentSound);
        } else if (message.getMessageCode() == BussMessageBean.OnModeChanged) {
            com.zensatix.utilslibrary.tools.LogUtils.i(tag,"当前播放模式 = "+MainActivity.currentMode);
            // Modes 8 and 2 keep the screen open and let the poll send again; any other mode
            // closes it.
            if (MainActivity.currentMode == 8||MainActivity.currentMode==2){
                get0x88=true;
            }else{
                finish();
            }
        }else if (BussMessageBean.OnUhostChanged==message.getMessageCode()){
            // Without USB the screen closes. Otherwise a refetch is scheduled after 1500 ms,
            // unless the activity is already finishing.
            if (!MainActivity.hasUsb){
                finish();
            }else if (!isFinishing()){
                loadingProgress.setVisibility(View.VISIBLE);
                handler.removeMessages(handler_get_musiclist);
                handler.sendEmptyMessageDelayed(handler_get_musiclist,1500);

            }
        }
    }


    /**
     * 获取0x88 解析usb是否存在
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean customCommandBean) {
        // 136 is 0x88, the key the handler polls with, and only device 64 reacts. On value_1 == 1
        // polling stops and the fetch runs after 2000 ms; any other value leaves polling running.
        if (customCommandBean.getKey()==136&&MainActivity.deviceNumber==64){
            int usb_exist=customCommandBean.getValue_1();
            if (usb_exist==1){
                com.zensatix.utilslibrary.tools.LogUtils.i(tag,"获取到了0x88，去获取歌曲了");
                loadingProgress.setVisibility(View.VISIBLE);
                handler.removeMessages(handler_get_musiclist);
                handler.removeMessages(handler_get_0x88);
                handler.sendEmptyMessageDelayed(handler_get_musiclist,2000);
            }
        }
    }

    private String getListMusic(List<BluzManagerData.PListEntry> entries) {
        // Builds a log string of the form {a},{b}, with a trailing comma; null or empty input
        // gives an empty string.
        StringBuffer str = new StringBuffer();
        if (entries != null && !entries.isEmpty()) {
            for (BluzManagerData.PListEntry entry : entries) {
                str.append("{" + entry.toString() + "}");
                str.append(",");
            }
        }
        return str.toString();
    }

    /**
     * 监听歌曲列表刷新
     */
    private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.PListEntry> list) {
            if (list != null) {
                LogUtils.writeToSDForMsg("CardActivity.OnPListEntryReadyListener.onReady()," , "歌曲列表list = "+getListMusic(list), "MainActivity3.txt");
                com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.OnPListEntryReadyListener.onReady()," , "歌曲列表list = "+getListMusic(list));
            }
            // The remaining count, capped at 5, decides both how many entries of list are kept and
            // the next page's count. For example, with 12 on the device and 10 held, size is 2 and
            // only list.get(0) and list.get(1) are appended; with 5 held, size is 5 and the whole
            // list is added.
            int size = mMusicManager.getPListSize() - mPListEntryList.size();
            if (size >= 5) {
                size = 5;
            }
            if (size < 5) {
                for (int i = 0; i < size; i++) {
                    mPListEntryList.add(list.get(i));
                }
            } else {
                mPListEntryList.addAll(list);
            }
            selectItem();
            // Paging repeats by passing this same listener to getPList until the local size equals
            // the device size.
            if (mPListEntryList.size() < mMusicManager.getPListSize()) {
                int index = mPListEntryList.size() + 1;
                mMusicManager.getPList(index, size, mOnPListEntryReadyListener);
                LogUtils.writeToSDForMsg("CardActivity.mMusicManager.getPList()," , "start = "+ index +" count = "+size, "MainActivity3.txt");
                com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity.mMusicManager.getPList()," , "start = "+ index +" count = "+size);
            } else {
                // Clearing isLoading lets later device callbacks hide the overlay.
                isLoading = false;
                loadingProgress.setVisibility(View.GONE);
                tfmusicList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the highlight and scroll position with currID, which may have changed while the
        // activity was in the background.
        selectItem();
    }

    /**
     * 选中当前播放歌曲并且滚动到当前位置
     */
    private void selectItem() {
        // Posted to the list so the refresh and scroll run on the UI thread after the current
        // layout pass.
        tfmusicList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // A currID of 0 or -1 only refreshes. Example: with currID 10 and rows 0..8
                // visible, 12 > 8, so the list scrolls to 12; with rows 8..20 visible, 12 <= 20
                // and 6 < 8, so it scrolls to 6.
                if (currID > 0) {
                    int last = tfmusicList.getLastVisiblePosition();
                    int first = tfmusicList.getFirstVisiblePosition();
                    if (currID + 2 > last) {
                        tfmusicList.smoothScrollToPosition(currID + 2);
                    } else if (currID - 4 < first) {
                        com.zensatix.utilslibrary.tools.LogUtils.i("CardActivity", "currID = " + currID + " last = " + last
                                + " first = " + first);
                        tfmusicList.smoothScrollToPosition(currID - 4);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the progress loop and both pending messages so none of them runs against the
        // finished activity, and detaches the music listeners that would restart the loop.
        handler.removeCallbacks(progressRunnable);
        handler.removeMessages(handler_get_musiclist);
        handler.removeMessages(handler_get_0x88);
        // The device's later track and state reports no longer reach this screen.
        if (mMusicManager != null) {
            mMusicManager.setOnMusicEntryChangedListener(null);
            mMusicManager.setOnMusicUIChangedListener(null);
        }
    }
}

/*
 * Runs the local-music now-playing screen: it binds its views, starts AudioPlayerService, and
 * turns taps and seek-bar drags into calls on the MediaPlayerHelper singleton or
 * MainActivity.mBluzManager, posting a numbered BussMessageBean on EventBus for play, previous and
 * next. What it shows is read from static state shared with other classes (Constant.MusicPlayData,
 * Constant.MusicPlayMode, MainActivity.currentSound, deviceNumber and currentMode). That state is
 * re-read on every onResume and on each track change reported by the helper callback. MusicData
 * events from EventBus overwrite the title, artist, duration and cover directly, and
 * BussMessageBean codes can close the screen or refresh an open volume dialog.
 */
package xjm.fenda_android.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.BaseActivity;
import xjm.fenda_android.BussMessageBean;
import xjm.fenda_android.CirclePlayImageView;
import xjm.fenda_android.EQActivity;
import xjm.fenda_android.MainActivity;
import xjm.fenda_android.MusicData;
import xjm.fenda_android.R;
import xjm.fenda_android.RemoteActivity;
import xjm.fenda_android.XBassActivity;
import xjm.fenda_android.util.Utils;

public class MusicPlayActivity2 extends BaseActivity {

    private static final String TAG = "MusicPlayActivity2";

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared by the binding's
     * unbind, so they must stay non-private and are only usable between those calls.
     */
    @BindView(R.id.play_circleView)
    CirclePlayImageView playCircleView;
    @BindView(R.id.music_name)
    TextView musicName;
    @BindView(R.id.music_author)
    TextView musicAuthor;
    @BindView(R.id.play_mode_imageView)
    ImageView modeView;
    @BindView(R.id.play_seekbar)
    SeekBar playSeekBar;
    @BindView(R.id.curr_time)
    TextView currTime;
    @BindView(R.id.total_time)
    TextView totalTime;
    @BindView(R.id.music_play)
    ImageView musicPlay;
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;

    /**
     * Holds the most recently built volume dialog so the 1006 message handler can refresh its seek
     * bar; it is null until the first open and is replaced on every showSoundPopWind call.
     */
    private DialogPlus soundDialogPlus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // Binding must come before the first use of any bound field, including the EQ button and
        // seek bar just below.
        ButterKnife.bind(this);

        // The EQ button is made visible only for device numbers 55, 56 and 57, the same three
        // values onViewClicked routes to a screen; for other numbers the layout's own visibility
        // stands.
        if (MainActivity.deviceNumber == 55 || MainActivity.deviceNumber == 56 || MainActivity.deviceNumber == 57) {
            eqImageView.setVisibility(View.VISIBLE);
        }
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens once, when the drag ends, not on every progress step. The bar's max
            // is set to the player's duration in the update callback, so the progress value passes
            // straight through as a playback position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayerHelper.getInstance(getApplicationContext()).seekTo(seekBar.getProgress());
            }
        });
        // Called on every onCreate; a service that is already running gets another start request
        // rather than a second instance.
        init();

    }

    /**
     * Message codes are handled on the main thread: 1001 always closes the screen, 1007 closes it
     * unless MainActivity.currentMode is 0, 1008 is ignored, and 1006 refreshes the volume dialog
     * only while it is showing.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean bussMessageBean) {
        if (bussMessageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        } else if (bussMessageBean.getMessageCode() == BussMessageBean.OnModeChanged) {
            if (MainActivity.currentMode != 0) {
                finish();
            }
        } else if (bussMessageBean.getMessageCode() == BussMessageBean.MusicPlayStateChange) {
            // nothing to do for this message
        } else if (bussMessageBean.getMessageCode() == BussMessageBean.OnVolumeChanged) {
            //改变本地音量
            if (soundDialogPlus != null && soundDialogPlus.isShowing()) {
                // The seek bar is looked up in the dialog that is on screen now, so each rebuilt
                // dialog is found without keeping a separate reference.
                SeekBar volumeSeekbar = (SeekBar) soundDialogPlus.findViewById(R.id.volume_seekbar);
                volumeSeekbar.setMax(31);
                volumeSeekbar.setProgress(MainActivity.currentSound);
            }
        }

    }

    /**
     * Unlike setMusicName, this takes the track from the event itself instead of indexing the
     * shared list, so it works even when the list or index is not set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(MusicData musicData) {
        /**
         * 设置音乐名称，歌手
         */
        musicName.setText(musicData.getMusicName());
        musicAuthor.setText(musicData.getMusicArtist());
        totalTime.setText(MusicData.showTime(musicData.getMusicDuration()));
        Uri musicAlbumIdUrl = MusicData.getAlbumArtUri(musicData.getAlbumID());

        // music_background is shown while the cover loads and whenever the album-art URI fails, so
        // the circle view never stays empty.
        Picasso.with(MusicPlayActivity2.this)
                .load(musicAlbumIdUrl)
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .centerCrop()
                .resizeDimen(R.dimen.len_200,R.dimen.len_200)
                .into(playCircleView);
    }

    /**
     * Playback may have changed while the screen was hidden, so button, title and mode icon are
     * re-read from shared state, and a new update callback is registered on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setPlayBtnStat();
        setMusicName();
        intiViewData();
        MediaPlayerHelper.getInstance(getApplicationContext()).setMediaPlayerUpdateListener(new MyMediaPlayerUpdateCallBack());
    }

    /**
     * The helper outlives this screen, so its callback is dropped here and registered again on
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayerHelper.getInstance(getApplicationContext()).setMediaPlayerUpdateListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Rotation is stopped here and restarted by setPlayBtnStat in onResume only if the player is
     * still playing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        playCircleView.stopRotation();
    }

    /**
     * Maps CURRENT_PLAY_MODE 1, 2 and 3 to their icons; any other value leaves the icon as it was.
     */
    private void intiViewData() {
        if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_LIST_LOOP) {
            modeView.setImageResource(R.drawable.list_loop);
        } else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_RANDOM) {
            modeView.setImageResource(R.drawable.random_play);
        } else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_SINGLE) {
            modeView.setImageResource(R.drawable.single_tune_circulation);
        }
    }

    @OnClick({R.id.music_play, R.id.back_imageView, R.id.play_mode_imageView, R.id.music_soundView,R.id.music_next,R.id.music_previous,R.id.eq_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.music_play:
                // Code 126 is posted before the player toggles, so subscribers get it whether this
                // tap plays or pauses.
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                break;
            case R.id.back_imageView:
                finish();
                break;
            // Cycles the shared mode 1 → 2 → 3 → 1 and changes the icon with it; a value outside
            // 1–3 matches no branch, so the tap does nothing.
            case R.id.play_mode_imageView:
                if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_LIST_LOOP) {//当前模式为列表循环则改变为随机播放
                    modeView.setImageResource(R.drawable.random_play);
                    Constant.MusicPlayMode.CURRENT_PLAY_MODE = Constant.MusicPlayMode.PLAY_MODE_RANDOM;
                } else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_RANDOM) {//当前模式为随机播放则改为单曲循环
                    modeView.setImageResource(R.drawable.single_tune_circulation);
                    Constant.MusicPlayMode.CURRENT_PLAY_MODE = Constant.MusicPlayMode.PLAY_MODE_SINGLE;
                } else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_SINGLE) {//当前模式为单曲循环则改为列表循环
                    modeView.setImageResource(R.drawable.list_loop);
                    Constant.MusicPlayMode.CURRENT_PLAY_MODE = Constant.MusicPlayMode.PLAY_MODE_LIST_LOOP;
                }
                break;
            case R.id.music_soundView:
                showSoundPopWind();
                break;
            case R.id.music_previous:
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                MediaPlayerHelper.getInstance(getApplicationContext()).playPreviousMusic();
                break;
            case R.id.music_next:
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_NEXT));
                MediaPlayerHelper.getInstance(getApplicationContext()).playNextMusic();
                break;
            // Each device number opens its own screen (55 EQActivity, 56 XBassActivity, 57
            // RemoteActivity); any other number does nothing.
            case R.id.eq_imageView:
                if (MainActivity.deviceNumber == 55) {
                    Intent eqActivityIntent=new Intent(MusicPlayActivity2.this,EQActivity.class);
                    startActivity(eqActivityIntent);
                }else if (MainActivity.deviceNumber==56){
                    Intent eqActivityIntent=new Intent(MusicPlayActivity2.this,XBassActivity.class);
                    startActivity(eqActivityIntent);
                }else if (MainActivity.deviceNumber==57){
                    Intent eqActivityIntent=new Intent(MusicPlayActivity2.this,RemoteActivity.class);
                    startActivity(eqActivityIntent);
                }
                break;

        }
    }

    /**
     * 显示音量控制
     */
    public void showSoundPopWind() {
        // A new view and dialog are built on every open, so the slider always starts from the
        // current MainActivity.currentSound.
        View soundPopView = LayoutInflater.from(this).inflate(R.layout.sound_pop_view, null);
        SeekBar volumeSeekbar = soundPopView.findViewById(R.id.volume_seekbar);
        volumeSeekbar.setMax(31);
        volumeSeekbar.setProgress(MainActivity.currentSound);
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The volume is sent only when the drag ends and only if mBluzManager exists;
            // otherwise moving the slider changes nothing but the bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        soundDialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(soundPopView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                    }
                })
                .create();
        soundDialogPlus.show();
    }

    private void init() {
        startService(new Intent(MusicPlayActivity2.this, AudioPlayerService.class));
    }

    /**
     * The helper calls this back to push progress and track changes into the views.
     */
    private class MyMediaPlayerUpdateCallBack implements MediaPlayerHelper.MediaPlayerUpdateCallBack {//播放器回调

        @Override
        public void onProgress(MediaPlayer mediaPlayer) {//播放中更新进度和时间
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int curTime = mediaPlayer.getCurrentPosition();

                playSeekBar.setMax(mediaPlayer.getDuration());
                playSeekBar.setProgress(curTime);

                currTime.setText(Utils.showTime(curTime));
            }
        }

        @Override
        public void onMusicChange(MediaPlayer mediaPlayer) {
            // A new track needs both the button state and the title, artist, duration and cover
            // refreshed.
            setPlayBtnStat();
            setMusicName();

        }
    }

    /**
     * Playing shows the stop icon and starts the cover rotation; otherwise only the icon changes.
     */
    private void setPlayBtnStat() {
        if (MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()) {
            musicPlay.setImageResource(R.drawable.music_stop);
            playCircleView.startRotation();
        } else {
            musicPlay.setImageResource(R.drawable.music_play);
        }
    }

    private void setMusicName() {
        // Returns without touching the views when the list is null or empty or the index is outside
        // it, e.g. size 3 with index 3, or -1 after a step with no songs.
        if (Constant.MusicPlayData.myMusicList == null || Constant.MusicPlayData.myMusicList.isEmpty() || Constant.MusicPlayData.myMusicList.size() <= Constant.MusicPlayData.CURRENT_PLAY_INDEX || Constant.MusicPlayData.CURRENT_PLAY_INDEX < 0) {
            return;
        }
        MusicData musicData = Constant.MusicPlayData.myMusicList.get(Constant.MusicPlayData.CURRENT_PLAY_INDEX);
        if (musicData != null) {
            musicName.setText(musicData.getMusicName());
            musicName.setText(musicData.getMusicName());
            // Marquee scrolling needs a single line and a selected view, so all three calls go
            // together.
            musicName.setSingleLine(true);
            musicName.setSelected(true);
            musicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            totalTime.setText(MusicData.showTime(musicData.getMusicDuration()));
            Uri musicAlbumIdUrl = MusicData.getAlbumArtUri(musicData.getAlbumID());

            Picasso.with(MusicPlayActivity2.this)
                    .load(musicAlbumIdUrl)
                    .error(R.drawable.music_background)
                    .placeholder(R.drawable.music_background)
                    .centerCrop()
                    .resizeDimen(R.dimen.len_60,R.dimen.len_60)
                    .into(playCircleView);

            musicAuthor.setText(musicData.getMusicArtist());
        }
    }
}

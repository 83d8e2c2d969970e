/*
 * Shows the shared music list, the current track's title, artist and album art, and the play
 * controls, and passes every user action to the MediaPlayerHelper singleton after posting a
 * BussMessageBean with a matching code on the default EventBus. Playback state lives in the static
 * Constant.MusicPlayData fields (myMusicList, CURRENT_PLAY_INDEX, CURRENT_PLAY_POSITION), which
 * this screen reads and writes and the list adapter reads when it draws rows. onCreate binds
 * views, wires listeners, starts AudioPlayerService and asks for storage permission. onResume
 * refreshes the header and list and registers a callback so that later track changes refresh them
 * again, while incoming bus codes can close the screen or move the list.
 */
package xjm.fenda_android.audio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.BaseActivity;
import xjm.fenda_android.BussMessageBean;
import xjm.fenda_android.EQActivity;
import xjm.fenda_android.IndexableListView;
import xjm.fenda_android.MainActivity;
import xjm.fenda_android.MusicData;
import xjm.fenda_android.R;
import xjm.fenda_android.RemoteActivity;
import xjm.fenda_android.XBassActivity;

public class MusicActivity2 extends BaseActivity {
    private static final String TAG = "MusicActivity2";
    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to
     * checkPermissions.
     */
    private static final int REQUEST_PERMISSION = 0x65;
    @BindView(R.id.index_music_listview)
    IndexableListView indexListView;
    @BindView(R.id.play_seekbar)
    SeekBar playSeekBar;
    @BindView(R.id.music_name)
    TextView musicName;
    @BindView(R.id.music_author)
    TextView musicAuthor;
    @BindView(R.id.music_play)
    ImageView musicPlay;
    @BindView(R.id.music_album)
    ImageView musicAlbum;
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;
    @BindView(R.id.tv_no_music)
    TextView tv_no_music;

    /**
     * Adapter over the shared list; selectItem calls notifyDataSetChanged on it so the highlighted
     * row follows CURRENT_PLAY_INDEX.
     */
    private MusicListAdapter2 musicListAdapter;
    /**
     * Wraps the list adapter to animate rows as they appear; the list view is given this wrapper,
     * not the plain adapter.
     */
    private ScaleInAnimationAdapter animatorAdapter;
    /**
     * Runs the delayed start posted in onResume; onPause drops it when the screen is closing.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Binding must come before initView and the other calls, because they all use the bound
        // view fields.
        ButterKnife.bind(this);
        initView();
        init();
        checkPermissions();
    }

    private void initView() {
        // The adapter keeps the same list object as Constant.MusicPlayData.myMusicList, and it is
        // handed tv_no_music, which it shows or hides whenever its data set is reported changed.
        musicListAdapter = new MusicListAdapter2(this, Constant.MusicPlayData.myMusicList,tv_no_music);
        animatorAdapter = new ScaleInAnimationAdapter(musicListAdapter);
        // The animation adapter is told which list it animates before it is attached to that list.
        animatorAdapter.setAbsListView(indexListView);
        indexListView.setAdapter(animatorAdapter);
        indexListView.setFastScrollEnabled(true);
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already marked as current toggles play and pause; any other row
                // becomes the current index and starts that track.
                if (Constant.MusicPlayData.CURRENT_PLAY_INDEX == position) {
                    EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                    MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                } else {
                    // The stored position is reset to 0 before the index changes, so the previous
                    // track's offset is not carried over to the newly chosen one.
                    Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
                    Constant.MusicPlayData.CURRENT_PLAY_INDEX = position;
                    EventBus.getDefault().post(new BussMessageBean(BussMessageBean.MusicPlayNew));
                    MediaPlayerHelper.getInstance(getApplicationContext()).playMusic();
                }
                // The header is updated at once from the new index instead of waiting for a
                // callback from the helper.
                setMusicName();
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the final position after the user releases the thumb is sent to the player, so
            // dragging does not seek on every step; progress uses the scale of the max set in the
            // update callback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayerHelper.getInstance(getApplicationContext())
                        .seekTo(seekBar.getProgress());
            }
        });

        // The EQ button is made visible only for device numbers 55, 56 and 57, the same three
        // values onViewClicked maps to a screen; for any other value the layout's own visibility
        // stays.
        if(MainActivity.deviceNumber==55||MainActivity.deviceNumber==56||MainActivity.deviceNumber==57){
            eqImageView.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // Starts the service on every creation of this screen; startService on a service that is
        // already running delivers a new start request but does not create a second instance.
        startService(new Intent(this, AudioPlayerService.class));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // All three refreshes run on every resume because playback may have changed while this
        // screen was hidden.
        setPlayBtnStat();
        setMusicName();
        selectItem();
        // A fresh callback is registered on each resume so helper updates reach this activity's
        // current views.
        MediaPlayerHelper.getInstance(getApplicationContext())
                .setMediaPlayerUpdateListener(new MyMediaPlayerUpdateCallBack());

        // The Handler is created on the main thread with the screen, so the delayed check runs on
        // it one second (1000 ms) later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // start playback if nothing is playing a second after the screen is shown
                if(!MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()){
                    EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                    MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                }
            }
        },1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper outlives this screen: its callback is dropped until the next resume, and a
        // screen that is closing starts no playback a second later.
        MediaPlayerHelper.getInstance(getApplicationContext()).setMediaPlayerUpdateListener(null);
        if (isFinishing()) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void selectItem() {
        // Posting to the list view defers the work until after pending layout, when the first and
        // last visible positions are meaningful.
        indexListView.post(new Runnable() {
            @Override
            public void run() {
                if (musicListAdapter != null) {
                    musicListAdapter.notifyDataSetChanged();
                }
                int lastPosition = indexListView.getLastVisiblePosition();
                int firstPosition = indexListView.getFirstVisiblePosition();
                // Keeps the current row away from the edges. Example: with rows 10 to 19 visible
                // and index 18, 18 + 2 = 20 > 19, so the list scrolls to 20; with index 12, 14 is
                // not above 19 but 12 - 4 = 8 < 10, so it scrolls up to 8.
                if (Constant.MusicPlayData.CURRENT_PLAY_INDEX + 2 > lastPosition) {
                    indexListView
                            .smoothScrollToPosition(Constant.MusicPlayData.CURRENT_PLAY_INDEX + 2);
                } else if (Constant.MusicPlayData.CURRENT_PLAY_INDEX - 4 < firstPosition) {
                    indexListView
                            .smoothScrollToPosition(Constant.MusicPlayData.CURRENT_PLAY_INDEX - 4);
                }
            }
        });
    }

    private void checkPermissions() {
        // Both storage permissions are requested together when either one is missing; the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only an answer with both entries is handled, and grantResult[1] belongs to
        // WRITE_EXTERNAL_STORAGE, the second name in the request array. Success posts 1013, the
        // same code the empty-list text sends when tapped.
        if (requestCode == REQUEST_PERMISSION && grantResult.length == 2) {
            if (grantResult[1] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
            } else {
                // On refusal the dialog's positive button opens the system settings screen; the
                // negative button only closes the dialog.
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.music_permission_error))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
        }
    }

    /**
     * Icon follows isPlaying: the music_stop drawable while playing, music_play otherwise.
     */
    private void setPlayBtnStat() {
        //udpate play button
        if (MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()) {
            musicPlay.setImageResource(R.drawable.music_stop);
        } else {
            musicPlay.setImageResource(R.drawable.music_play);
        }
    }

    private void setMusicName() {
        // The bounds check keeps get away from an index outside the list, such as -1 or an index
        // left over after the list shrank; in that case the header keeps its previous text and
        // image.
        if (Constant.MusicPlayData.myMusicList != null &&
                !Constant.MusicPlayData.myMusicList.isEmpty() &&
                Constant.MusicPlayData.myMusicList.size() > Constant.MusicPlayData.CURRENT_PLAY_INDEX &&
                Constant.MusicPlayData.CURRENT_PLAY_INDEX >= 0) {
            MusicData data = Constant.MusicPlayData.myMusicList.get(Constant.MusicPlayData.CURRENT_PLAY_INDEX);
            if (data != null) {
                musicName.setText(data.getMusicName());
                // Album art is loaded by album id, with music_background shown while loading and
                // on error, cropped to the len_60 size.
                Picasso.with(this)
                        .load(MusicData.getAlbumArtUri(data.getAlbumID()))
                        .error(R.drawable.music_background)
                        .placeholder(R.drawable.music_background)
                        .centerCrop()
                        .resizeDimen(R.dimen.len_60, R.dimen.len_60)
                        .into(musicAlbum);
                musicAuthor.setText(data.getMusicArtist());
            }
        }
        // Marquee settings are applied on every call, matched or not; the marquee scrolls only
        // while the TextView is single-line and selected.
        musicName.setSingleLine(true);
        musicName.setSelected(true);
        musicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * One handler for every clickable control, reached through the binding class. Next, play and
     * previous each post their own bus code before calling the helper, as the row tap does.
     */
    @OnClick({R.id.back_imageView, R.id.music_next, R.id.music_play, R.id.music_previous, R.id.music_album, R.id.play_tools_layout, R.id.eq_imageView, R.id.tv_no_music})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.music_next:
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_NEXT));
                MediaPlayerHelper.getInstance(getApplicationContext()).playNextMusic();
                break;
            case R.id.music_play:
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                break;
            case R.id.music_previous:
                EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                MediaPlayerHelper.getInstance(getApplicationContext()).playPreviousMusic();
                break;
            case R.id.music_album:
            case R.id.play_tools_layout:
                Intent intent = new Intent(MusicActivity2.this, MusicPlayActivity2.class);
                startActivity(intent);
                break;
            // Same three device numbers as in initView, each opening a different screen; any other
            // value does nothing.
            case R.id.eq_imageView:
                if(MainActivity.deviceNumber==55){
                    startActivity(new Intent(this,EQActivity.class));
                }else if(MainActivity.deviceNumber==56){
                    startActivity(new Intent(this,XBassActivity.class));
                }else if(MainActivity.deviceNumber==57){
                    startActivity(new Intent(this,RemoteActivity.class));
                }
                break;
            // Tapping the empty-list text posts 1013, as a granted permission does.
            case R.id.tv_no_music:
                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
                break;
            default:
                break;
        }
    }

    /**
     * Receives updates from MediaPlayerHelper; an instance is registered in every onResume.
     */
    private class MyMediaPlayerUpdateCallBack implements MediaPlayerHelper.MediaPlayerUpdateCallBack {

        @Override
        public void onProgress(MediaPlayer mp) {
            // Changes the seek bar only while the player is playing: max becomes getDuration and
            // progress getCurrentPosition, both in milliseconds, the scale onStopTrackingTouch
            // hands back to seekTo.
            if (mp != null && mp.isPlaying()) {
                int position = mp.getCurrentPosition();
                int totalDuration = mp.getDuration();
                playSeekBar.setMax(totalDuration);
                playSeekBar.setProgress(position);
            }
        }

        @Override
        public void onMusicChange(MediaPlayer mp) {
            // On a track change the button, header and list highlight are refreshed, the same
            // three steps onResume runs.
            setPlayBtnStat();
            setMusicName();
            selectItem();
        }
    }

    /**
     * Delivered on the main thread because it touches views. 1001 always closes the screen, 1007
     * closes it only when MainActivity.currentMode is not 0, and 1012 refreshes and scrolls the
     * list.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean messageBean) {
        if (messageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        }else if(messageBean.getMessageCode()==BussMessageBean.OnModeChanged){
            if(MainActivity.currentMode!=0){
                finish();
            }
        } else if (messageBean.getMessageCode() == BussMessageBean.Music_scan_loaded) {
            selectItem();
        }
    }
}

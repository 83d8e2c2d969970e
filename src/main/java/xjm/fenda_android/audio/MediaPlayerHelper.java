/*
 * Plays the songs in Constant.MusicPlayData.myMusicList through one static MediaPlayer and keeps a
 * MediaSession's metadata and playback state current. It reports changes to a single registered
 * callback and over EventBus. getInstance builds it once; construction requests audio focus, sets
 * up media buttons and starts a one-second timer whose messages copy the play position into shared
 * state. Playing requires a connected device on MainActivity.mBluzConnector, and the next index
 * comes from the current play mode through checkNowSong and setCurrIndexByPlayType. Completion,
 * error, focus and session callbacks all lead back into playMusic, playNextMusic or playOrPause,
 * while destoryService tears down the session, timer and player and clears the singleton.
 */
package xjm.fenda_android.audio;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import xjm.fenda_android.BluetoothBoxControl;
import xjm.fenda_android.BussMessageBean;
import xjm.fenda_android.MainActivity;
import xjm.fenda_android.R;
import xjm.fenda_android.audio.Constant.MusicPlayControl;
import xjm.fenda_android.audio.Constant.MusicPlayData;
import xjm.fenda_android.util.Utils;

@SuppressLint("NewApi")
public class MediaPlayerHelper implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "MediaPlayerHelper";

    /**
     * Message codes handled by MessageHandler: AUTO_UPDATE is the timer tick, and FADEDOWN and
     * FADEUP are single volume steps that re-send themselves.
     */
    private static final int AUTO_UPDATE = 1;
    private static final int FADEDOWN = 2;
    private static final int FADEUP = 3;

    /**
     * Created lazily by getInstance and cleared by destoryService.
     */
    private static MediaPlayerHelper instance = null;


    /**
     * Static and read by the static MessageHandler and isPlaying; it is null whenever no song is
     * loaded, which isPlaying reports as not playing.
     */
    public static MediaPlayer mMediaPlayer;
    private static AudioManager mAudioManager;

    /**
     * Bound to the looper of the thread that constructs the helper, so timer ticks and fades are
     * handled there; each construction replaces it.
     */
    private static MessageHandler messageHandler;

    /**
     * Only one listener is held, and each set replaces the last.
     */
    private static MediaPlayerUpdateCallBack playerUpdateListener;
    private Context mContext;


    private ComponentName mBluetoothBoxControl;

    private MediaSession mMediaSession;
    private Timer mTimer = new Timer();
    /**
     * Reset to 0 by a successful start, or once every song in the list has failed in a row.
     */
    private int failedSongs;//接连播放失败的歌曲数


    /**
     * Not synchronized, and the context argument is used only by the call that creates the
     * instance.
     */
    public static MediaPlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelper(context);
        }
        return instance;
    }

    public MediaPlayerHelper(Context context) {
        this.mContext = context;
        initService(mContext);
    }


    /**
     * The handler must exist before setTimerTask, because the timer's first tick fires with no
     * delay and is sent through messageHandler.
     */
    private void initService(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        messageHandler = new MessageHandler();

        // Requests focus and sets up media buttons at startup; on Lollipop and above this creates
        // and activates the MediaSession.
        stopBackgroundMusic();
        setTimerTask();

    }

    /**
     * 销毁方法
     */
    public void destoryService() {
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
        // Pending timer ticks are dropped so none reach a released player.
        if (messageHandler != null) {
            messageHandler.removeMessages(AUTO_UPDATE);
        }
        // The timer stops with the helper; the next getInstance makes a new helper with its own.
        mTimer.cancel();
        // Static fields such as messageHandler and playerUpdateListener survive this and are
        // reused or replaced by the next instance.
        instance = null;
        release();
    }


    /**
     * The listener is always handed a null player here, which tells it nothing is loaded.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (playerUpdateListener != null) {
            playerUpdateListener.onMusicChange(mMediaPlayer);
        }
    }


    /**
     * Creates a bare session if needed; its callback, flags and activity are set only in
     * setMediaButtonEvent.
     */
    public MediaSession.Token getMediaSessionToken() {
        if (mMediaSession == null) {
            mMediaSession = new MediaSession(mContext.getApplicationContext(), TAG);
        }
        return mMediaSession.getSessionToken();
    }

    public void setMediaPlayerUpdateListener(MediaPlayerUpdateCallBack listener) {
        playerUpdateListener = listener;
    }


    /**
     * With a player loaded it toggles pause and resume; otherwise it builds a new player for the
     * current song, starting at CURRENT_PLAY_POSITION, and publishes the resulting state.
     */
    public void playOrPause() {
        if (mMediaPlayer != null) {
            doPauseResume();
        } else {
            playMusic();
            updatePlaybackState(isPlaying());
        }
    }


    /**
     * 播放音乐
     */
    public void playMusic() {
        /**
         * 1 音乐开始播放时，更新接口数据  主页歌曲的播放
         */
        try {
            //是否开启音乐
            if (mMediaPlayer != null) {
                Log.i(TAG, "before play release.");
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // With the old player just released, isPlaying is false, so the session shows the new
            // title as paused until the start below.
            updateMediaCenterInfo();//在音乐播放时更新通知栏  同时播放模式时 设置播放状态
            stopBackgroundMusic();

            // With no connected device the player stays null and nothing plays.
            if (MainActivity.mBluzConnector == null || MainActivity.mBluzConnector.getConnectedDevice() == null) {
                Toast.makeText(mContext, R.string.not_link, Toast.LENGTH_SHORT).show();
                return;
            }

            // An index left out of range (-1 after a step with no songs) starts from the first song.
            if (checkNowSong() != 0) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX).getFilePath());
                // prepare is synchronous, so this call blocks the calling thread until the file is
                // ready.
                mMediaPlayer.prepare();
                // Resumes from the saved position in milliseconds, which next, previous and
                // single-mode replay set to 0 beforehand.
                mMediaPlayer.seekTo(MusicPlayData.CURRENT_PLAY_POSITION);
                mMediaPlayer.start();
                failedSongs = 0;
                // Called again after start so the session now reports the song as playing.
                updateMediaCenterInfo();
                mMediaPlayer.setOnCompletionListener(new MediaPlayerOnCompletionListener());
                mMediaPlayer.setOnErrorListener(new MediaPlayerOnErrorListener());

                //通知更新数据
                if (playerUpdateListener != null) {
                    playerUpdateListener.onMusicChange(mMediaPlayer);
                }
            }
        } catch (Exception e) {
            // Example with 3 unreadable songs: failures 1 and 2 move on through playNextMusic,
            // which calls back into playMusic; the third makes the count 3, which is not below 3,
            // so the count resets and playback stops.
            Log.e(TAG, "exception: " + e);
            Toast.makeText(mContext, R.string.music_info_error, Toast.LENGTH_SHORT).show();
            // A failed prepare or start moves on to the next song, until each song has failed once.
            if (++failedSongs < MusicPlayData.myMusicList.size()) {
                playNextMusic();
            } else {
                failedSongs = 0;
            }
        }

    }


    /**
     * 播放完成后根据播放模式决定暂停、重播或播放下一首
     */
    private class MediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Order mode at the last index pauses and keeps the player loaded, single mode replays,
         * and every other case advances through playNextMusic (list loop wraps, random picks
         * anew).
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.v(TAG, "onCompletion");
            //顺序播放到最后一首时暂停
            if (MusicPlayData.CURRENT_PLAY_INDEX == MusicPlayData.myMusicList.size() - 1 &&
                    Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_ORDER) {
                // Keeping the completed player loaded means the next playOrPause goes through
                // doPauseResume instead of building a new player.
                mMediaPlayer.pause();
            } else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == Constant.MusicPlayMode.PLAY_MODE_SINGLE) {//单曲播放时重新播放
                // The timer last stored a position near the song's end, so it is zeroed before
                // playMusic seeks to it.
                MusicPlayData.CURRENT_PLAY_POSITION = 0;
                playMusic();
            } else {
                playNextMusic();
            }
        }
    }

    private class MediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.v(TAG, "onError");
            playNextMusic();
            // Handled here, so MediaPlayer does not also call the completion listener, which would
            // step to the next song a second time.
            return true;
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Drops any pending FADEUP so a fade-in cannot keep raising the volume after the pause.
        synchronized (this) {
            messageHandler.removeMessages(FADEUP);
            if (mMediaPlayer != null && isPlaying()) {
                mMediaPlayer.pause();
            }
            // Publishes the paused state to the session and over EventBus.
            updateMediaCenterInfo();
        }
    }


    /**
     * 执行暂停播放
     */
    public void doPauseResume() {
        // Does nothing when no player is loaded.
        Log.i(TAG, "doPauseResume");
        if (mMediaPlayer != null) {
            if (isPlaying()) {
                pause();
                //Pause Playing
                if (playerUpdateListener != null) {
                    playerUpdateListener.onMusicChange(mMediaPlayer);
                }
            } else {
                // Focus is requested again before resuming.
                stopBackgroundMusic();
                /** 开始播放时判断蓝牙  */
                if (MainActivity.mBluzConnector == null || MainActivity.mBluzConnector.getConnectedDevice() == null) {
                    Toast.makeText(mContext, R.string.not_link, Toast.LENGTH_SHORT).show();
                    return;
                }

                mMediaPlayer.start();
                // Fades in from the handler's current volume in 0.01 steps every 10 ms: from 0.2
                // that is about 80 steps, or 0.8 s, while from 1.0 a single step clamps at full
                // volume.
                setFadeUpToDown(false);
                // Continue Playing
                if (playerUpdateListener != null) {
                    playerUpdateListener.onMusicChange(mMediaPlayer);
                }
                updatePlaybackState(true);//更新播放状态
            }
        }
    }

    /**
     * 获取音频焦点
     */
    public void stopBackgroundMusic() {
        // Requests lasting focus on the music stream; a refusal is only logged and playback still
        // proceeds.
        int focus = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.v(TAG, "focus:" + focus);
        if (focus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(TAG, "Audio focus request failed!");
        }
        // Init media button event
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setMediaButtonEvent();
        } else {
            mBluetoothBoxControl = new ComponentName(mContext.getPackageName(), BluetoothBoxControl.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain while not playing calls playMusic, which builds a new player for the current song
        // at the saved position. Loss releases the player and notifies the listener with null, and
        // both transient losses only pause, keeping the player loaded.
        switch (focusChange) {
            //获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
                //Resume playback
                if (!isPlaying()) {
                    playMusic();
                }
                break;
            //失去AudioFocus
            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for an unbounded amount of time: stop playback and release media player
                release();
                break;
            //短暂的丢失AudioFocus
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for a short time, but we have to stop playback. We don't release the media player because playback is likely to resume
                pause();
                break;
            //短暂的丢失焦点，并没有release 但playing.pause
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause();
                break;
            default:
                Log.e(TAG, "Unknown audio focus change code");
        }
    }

    /**
     * 5.0以上添加媒体按键控制
     */
    private void setMediaButtonEvent() {
        // One session is made and kept, so a token handed out by getMediaSessionToken stays that of
        // the session the player updates.
        if (mMediaSession == null) {
            mMediaSession = new MediaSession(mContext.getApplicationContext(), TAG);
        }
        if (mMediaSession == null) {
            Log.e(TAG, "initMediaSession: _mediaSession = null");
            return;
        }
        mBluetoothBoxControl = new ComponentName(mContext.getPackageName(),
                BluetoothBoxControl.class.getName());
        mMediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                playMusic();
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPause() {
                super.onPause();
                playOrPause();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                playOrPause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                playNextMusic();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                playPreviousMusic();
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                super.onCommand(command, extras, cb);
            }

            @Override
            public void onStop() {
                super.onStop();
            }


            @Override
            public void onRewind() {
                super.onRewind();
            }

        });


        // Lets the session receive media buttons and transport controls, and activating it makes
        // it eligible for them.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setActive(true);

        // System media UI opens MusicActivity2 through this; FLAG_UPDATE_CURRENT updates an
        // existing matching PendingIntent instead of making another.
        Intent intent = new Intent(mContext, MusicActivity2.class);
        PendingIntent pending = PendingIntent.getActivity(mContext, 99 /*request code*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mMediaSession.setSessionActivity(pending);
    }

    /**
     * 更新媒体会话中的歌曲信息
     */
    public void updateMediaCenterInfo() {
        // Does nothing before a session exists. An index out of range, such as -1 after an empty
        // scan, throws inside the try, so nothing is updated.
        if (mMediaSession == null) return;
        try {
            MediaMetadata.Builder metadataBuilder =  new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX).getMusicName());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX).getMusicArtist());
            mMediaSession.setMetadata(metadataBuilder.build());
            updatePlaybackState(isPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void updatePlaybackState(boolean isPlay) {
        PlaybackState.Builder playbackBuilder = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_STOP);
        if (isPlay) {
            playbackBuilder.setState(PlaybackState.STATE_PLAYING, -1, SystemClock.elapsedRealtime());
        } else {
            playbackBuilder.setState(PlaybackState.STATE_PAUSED, -1, SystemClock.elapsedRealtime());
        }

        mMediaSession.setPlaybackState(playbackBuilder.build());
        EventBus.getDefault().post(new BussMessageBean(BussMessageBean.MusicPlayStateChange));
    }

    /**
     * 下一首
     */
    public void playNextMusic() {
        // Result 2 means the index was out of range and has been reset to 0, so the first song
        // plays without stepping. For example, index 5 on a list rescanned to 3 songs plays song
        // 0.
        MusicPlayData.CURRENT_PLAY_POSITION = 0;
        int result = checkNowSong();
        if (result == 0) {
            Toast.makeText(mContext, R.string.music_info_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (result == 1) {
            MusicPlayData.CURRENT_PLAY_INDEX = setCurrIndexByPlayType(Constant.MusicPlayMode.CURRENT_PLAY_MODE,
                    MusicPlayControl.MUSIC_CONTROL_NEXT,
                    MusicPlayData.CURRENT_PLAY_INDEX,
                    MusicPlayData.myMusicList.size());
            playMusic();
        } else if (result == 2) {
            playMusic();
        }
    }

    /**
     * 上一首
     */
    public void playPreviousMusic() {
        // Same as playNextMusic, except an empty list returns without a toast.
        MusicPlayData.CURRENT_PLAY_POSITION = 0;
        int result = checkNowSong();
        if (result == 0) {
            return;
        } else if (result == 1) {
            MusicPlayData.CURRENT_PLAY_INDEX = setCurrIndexByPlayType(Constant.MusicPlayMode.CURRENT_PLAY_MODE,
                    MusicPlayControl.MUSIC_CONTROL_PREVIOUS,
                    MusicPlayData.CURRENT_PLAY_INDEX,
                    MusicPlayData.myMusicList.size());
            playMusic();
        } else if (result == 2) {
            playMusic();
        }
    }


    /**
     * 检查当前歌曲索引：1 有效，2 已重置为第一首，0 列表为空或出错
     */
    private int checkNowSong() {
        try {
            if (MusicPlayData.CURRENT_PLAY_INDEX >= 0 && MusicPlayData.CURRENT_PLAY_INDEX < MusicPlayData.myMusicList.size()) {
                return 1;
            } else {
                if (MusicPlayData.myMusicList.size() > 0) {
                    MusicPlayData.CURRENT_PLAY_INDEX = 0;
                    return 2;
                } else {
                    MusicPlayData.CURRENT_PLAY_INDEX = -1;
                    return 0;
                }
            }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 根据播放模式和操作计算新的歌曲索引
     */
    private int setCurrIndexByPlayType(int playMode, int controlValue, int currIndex, int listSize) {
        switch (playMode) {
            case Constant.MusicPlayMode.PLAY_MODE_ORDER:
                if (controlValue == MusicPlayControl.MUSIC_CONTROL_PREVIOUS) {
                    if (currIndex != 0) {
                        currIndex--;
                    }
                } else if (controlValue == MusicPlayControl.MUSIC_CONTROL_NEXT) {
                    if (currIndex != listSize - 1) {
                        currIndex++;
                    }
                }
                break;
            case Constant.MusicPlayMode.PLAY_MODE_LIST_LOOP:
                if (controlValue == MusicPlayControl.MUSIC_CONTROL_PREVIOUS) {
                    if (currIndex == 0) {
                        currIndex = listSize - 1;
                    } else {
                        currIndex--;
                    }

                } else if (controlValue == MusicPlayControl.MUSIC_CONTROL_NEXT) {
                    if (currIndex == listSize - 1) {
                        currIndex = 0;
                    } else {
                        currIndex++;
                    }
                }
                break;
            case Constant.MusicPlayMode.PLAY_MODE_RANDOM:
                currIndex = Utils.generateRandom(listSize - 1, currIndex);
                break;
        }
        return currIndex;
    }


    // Should be called to fade up or down the MediaPlayer volume

    /**
     * 改变指定音量大小
     */
    public void setFadeUpToDown(boolean down) {
        if (messageHandler != null) {
            if (down) {
                messageHandler.removeMessages(FADEUP);
                messageHandler.sendEmptyMessage(FADEDOWN);

            } else {
                messageHandler.removeMessages(FADEDOWN);
                messageHandler.sendEmptyMessage(FADEUP);
            }

        }
    }

    @SuppressLint("HandlerLeak")
    private static class MessageHandler extends Handler {

        float mCurrentVolume = 1.0f;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_UPDATE:
                    // Sent every second by the timer; it stores the position and reports progress
                    // through onProgress.
                    if (mMediaPlayer != null && isPlaying()) {
                        // Storing the position lets playMusic resume here after the player has
                        // been released.
                        MusicPlayData.CURRENT_PLAY_POSITION = mMediaPlayer.getCurrentPosition();
                        if (playerUpdateListener != null) {
                            playerUpdateListener.onProgress(mMediaPlayer);
                        }

                    }
                    break;
                case FADEDOWN:
                    // Steps down 0.05 every 10 ms until reaching 0.2, where it clamps: from 1.0
                    // that takes about 16 steps, or roughly 160 ms.
                    mCurrentVolume -= 0.05f;
                    if (mCurrentVolume > 0.2f) {
                        messageHandler.sendEmptyMessageDelayed(FADEDOWN, 10);
                    } else {
                        mCurrentVolume = 0.2f;
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                    }
                    break;

                case FADEUP:
                    mCurrentVolume += 0.01f;
                    if (mCurrentVolume < 1.0f) {
                        messageHandler.sendEmptyMessageDelayed(FADEUP, 10);
                    } else {
                        mCurrentVolume = 1.0f;
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                    }
                    break;
            }
        }
    }


    private void setTimerTask() {
        // Ticks start immediately and repeat every 1000 ms on the Timer's own thread; each tick
        // only sends a message, so the work runs on the handler's thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendUpdateMessage(AUTO_UPDATE);
            }
        }, 0, 1000);
    }

    private void sendUpdateMessage(int what) {
        // Takes a recycled Message from the global pool rather than allocating one.
        Message msg = Message.obtain();
        msg.what = what;
        messageHandler.sendMessage(msg);
    }


    public void seekTo(int position) {
        // Stored first so that, when nothing is playing, playOrPause and playMusic start the new
        // player at this position.
        MusicPlayData.CURRENT_PLAY_POSITION = position;
        if (!isPlaying()) {
            playOrPause();
            updatePlaybackState(isPlaying());
        }
        // 未连接设备或列表为空时播放器可能仍为空
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Static and null-safe; it returns false when no player is loaded.
     */
    public static boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }


    /**
     * onMusicChange fires on start, pause, resume and release (with a null player on release),
     * while onProgress fires each second while playing, on the handler's thread.
     */
    public interface MediaPlayerUpdateCallBack {
        void onMusicChange(MediaPlayer player);

        void onProgress(MediaPlayer player);
    }


}

/*
 * Exposes the playback helper's media session as a media browser service, and fills the shared
 * song list from the device's audio media store. On creation it takes the MediaPlayerHelper
 * singleton, registers for EventBus messages, publishes the session token and, if either storage
 * permission is granted, starts a scan. A Music_scan bus message starts another scan. Each scan
 * runs on its own thread, keeps existing files of at least 2 MiB, sorts them, replaces
 * Constant.MusicPlayData.myMusicList on the main thread and then posts Music_scan_loaded. Browsing
 * clients get one fixed root with no children.
 */
package xjm.fenda_android.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.zensatix.utilslibrary.tools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.BussMessageBean;
import xjm.fenda_android.MusicData;

@SuppressLint("NewApi")
public class AudioPlayerService extends MediaBrowserService {

    private static final String TAG = "AudioPlayerService";

    /**
     * Root id that onGetRoot hands to every browsing client.
     */
    public static final String MEDIA_ID_ROOT = "__ROOT__";

    private MediaPlayerHelper mediaPlayerHelper;


    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = MediaPlayerHelper.getInstance(getApplicationContext());
        // Pairs with the unregister in onDestroy; without it busMessageEventBus never receives
        // rescan requests.
        EventBus.getDefault().register(this);

        // getMediaSessionToken creates the helper's session if none exists yet, so a token is
        // always available to publish here.
        setSessionToken(mediaPlayerHelper.getMediaSessionToken());

        try {
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkPermission2 = ContextCompat.checkSelfPermission(AudioPlayerService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Either permission is enough to scan at startup. With neither, nothing is read until
            // a Music_scan message arrives, and that path scans without this check.
            if (checkPermission == PackageManager.PERMISSION_GRANTED || checkPermission2 == PackageManager.PERMISSION_GRANTED) {
                getMusicThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread, and every message code other than Music_scan is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean message) {
        if (message.getMessageCode() == BussMessageBean.Music_scan) {
            //重新读取歌曲列表
            getMusicThread();
        }
    }

    /**
     * 在局部线程获取数据
     */
    private void getMusicThread() {
        // The media query runs off the main thread; message 1012 is posted only after the sorted
        // list is handed to the main thread, which takes it in before the message.
        new Thread() {
            @Override
            public void run() {
                // If getMusicList throws, the loaded message is not posted. A null cursor returns
                // normally, so the message still goes out while the previous list stays in place.
                try {
                    getMusicList();
                    EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan_loaded));//已经读到数据
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 获取SD卡的歌曲列表
     */
    private void getMusicList() {
        // The songs are gathered in a list of this scan's own and handed to the main thread whole,
        // so readers there never see the shared list empty or half filled, nor two scans mixed.
        final ArrayList<MusicData> songs = new ArrayList<>();
        ContentResolver mContentResolver = AudioPlayerService.this.getContentResolver();
        // Queries every audio row with no selection or sort order; the filtering and ordering
        // happen in the loop and the sort below.
        Cursor mCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM},
                null, null, null);//String selection, String[] selectionArgs, String sortOrder
        if (mCursor == null) {
            return;
        }
        try {
            // Calling moveToNext once per pass walks rows 0 through getCount() - 1 in cursor
            // order.
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToNext();
                long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));//音乐id
                String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));//音乐标题
                String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//艺术家
                long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));//时长
                long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));  //文件大小
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));//文件路径
                long albumID = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String albumName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // Integer division floors the size to whole MiB, so only files of 2 MiB or more
                // pass: 2,097,151 bytes gives 1 and is dropped, while 2,097,152 gives 2 and is
                // kept. Rows whose file no longer exists are skipped as well.
                if(new File(path).exists() && size / 1024 / 1024 > 1) {//列表中去除掉小于2MB的文件
                    MusicData mTempMusicData = new MusicData();
                    mTempMusicData.setMusicID(id);
                    mTempMusicData.setMusicName(name);
                    mTempMusicData.setMusicArtist(artist);
                    mTempMusicData.setFilePath(path);
                    mTempMusicData.setMusicDuration(duration);
                    mTempMusicData.setAlbumID(albumID);
                    mTempMusicData.setMusicAlbum(albumName);
                    // The first letter of the title's pinyin, with spaces removed, becomes the
                    // song's name character; a title that yields an empty spelling falls back to
                    // 'A'.
                    String nameSpell = MusicData.hanzi2Pinyin.getStringPinYin(name.replaceAll(" ", ""));
                    if (nameSpell.length()>0) {
                        mTempMusicData.setNameChar(nameSpell.charAt(0));
                    } else {
                        mTempMusicData.setNameChar('A');
                    }
                    songs.add(mTempMusicData);
                }
            }
            Collections.sort(songs);
        } finally {
            mCursor.close();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Constant.MusicPlayData.myMusicList.clear();
                Constant.MusicPlayData.myMusicList.addAll(songs);
            }
        });

        // Runs before the posted copy has necessarily run, so the count describes this scan rather
        // than the shared list.
        LogUtils.i(TAG, "找到的歌曲有  = " + songs.size());
    }


    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root with no extras, and the package and uid are not checked.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowser.MediaItem>> result) {
        // The browse tree is always empty; songs are reached only through the shared list, not as
        // media items.
        result.sendResult(new ArrayList<>());
    }




}

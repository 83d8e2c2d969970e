/*
 * Exercises the app's music side (MediaStore scan, list and player screens, media buttons and the
 * playback service) with Songs answering the app's MediaStore queries and Robolectric's
 * ShadowMediaPlayer doing the playing. song() adds a row, optionally creates the file and
 * registers with ShadowMediaPlayer either a 200 000 ms duration or an IOException for that path,
 * so each song's fate is fixed before the scan. phoneWithSongs connects a speaker, starts
 * AudioPlayerService by hand and waits until the scanned list is as long as the rows. Playback
 * state lives in statics of Constant and MediaPlayerHelper, so clearSongs destroys the service and
 * resets that state after each test.
 */
package xjm.fenda_android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInSpeaker;
import xjm.fenda_android.audio.AudioPlayerService;
import xjm.fenda_android.audio.Constant;
import xjm.fenda_android.audio.MediaPlayerHelper;
import xjm.fenda_android.audio.MusicActivity2;
import xjm.fenda_android.audio.MusicPlayActivity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.await;

/**
 * OnSpeaker supplies the helpers these tests call, namely connect, tap, next, open, drag and icon,
 * as well as the home activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends OnSpeaker {

    /** The phone's MediaStore: one row a song. */
    public static class Songs extends ContentProvider {
        /**
         * Static so that the provider Robolectric creates and the test's song calls share one
         * list; clearSongs empties it after each test.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /** While set, each query waits for it, counted in held. */
        static volatile CountDownLatch gate;
        /**
         * Lets a test wait until both rescans are reading before it opens the gate.
         */
        static final AtomicInteger held = new AtomicInteger();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // held is incremented before blocking, so it counts the queries now waiting at the
            // gate.
            if (gate != null) {
                held.incrementAndGet();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Projection, selection, args and order are ignored: every row comes back with these
            // eight columns, in the order song writes its row.
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A song on the phone: its MediaStore row, its file (unless missing) and what the player makes of it. */
    private static String song(String title, long bytes, boolean onDisk, boolean plays) throws IOException {
        // The file sits in the app's cache directory as title.mp3. Its path is both the row's DATA
        // and the DataSource key under which ShadowMediaPlayer looks up what to do when the app
        // plays that path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".mp3");
        if (onDisk) {
            file.createNewFile();
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        if (plays) {
            // A playable song reports a duration of 200 000 ms with no preparation delay; an
            // unplayable one throws IOException when its path is set on the player.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(200000, 0));
        } else {
            ShadowMediaPlayer.addException(source, new IOException("bad file"));
        }
        // The row's id is one more than the count so far, so ids run 1, 2, 3 in insertion order;
        // every song gets a duration of 200 000 ms and album id 1.
        Songs.rows.add(new Object[]{Songs.rows.size() + 1, title, "Artist of " + title, 200000, bytes, file.getPath(), 1, "Album"});
        return file.getPath();
    }

    private ServiceController<AudioPlayerService> service;
    /** The scans that the music service has reported done. */
    private final AtomicInteger scans = new AtomicInteger();

    @Subscribe
    public void scanned(BussMessageBean message) {
        // Only the scan-done message counts; the service's first scan and each rescan add one when
        // they finish.
        if (message.getMessageCode() == BussMessageBean.Music_scan_loaded) {
            scans.incrementAndGet();
        }
    }

    @After
    public void clearSongs() {
        // The service is destroyed before the shared state it uses is reset, and play mode goes
        // back to list loop, the mode the player test's first tap steps away from.
        if (service != null) {
            service.destroy();
        }
        Songs.rows.clear();
        Songs.gate = null;
        Songs.held.set(0);
        // Dropping the update listener keeps this test's screens from staying attached to the
        // helper that getInstance hands out.
        MediaPlayerHelper.getInstance(RuntimeEnvironment.getApplication()).release();
        MediaPlayerHelper.getInstance(RuntimeEnvironment.getApplication()).setMediaPlayerUpdateListener(null);
        Constant.MusicPlayData.myMusicList.clear();
        Constant.MusicPlayData.CURRENT_PLAY_INDEX = 0;
        Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
        Constant.MusicPlayMode.CURRENT_PLAY_MODE = Constant.MusicPlayMode.PLAY_MODE_LIST_LOOP;
    }

    private static String row(ListView list, int position) {
        // The list holds views only for visible rows, so an adapter position is turned into a
        // child index by subtracting the first visible position.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.music_list_musicName)).getText().toString();
    }

    /** The app linked to a speaker in mode 0, and its music service's scan done. */
    private void phoneWithSongs() {
        // Registering Songs under the "media" authority, the one MediaStore's URIs use, sends the
        // app's song queries to it; storage permissions are granted before the scan runs.
        Robolectric.setupContentProvider(Songs.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect(new StandInSpeaker("PA938", 0x40));
        // MainActivity starts the service; Robolectric leaves that to the test
        service = Robolectric.buildService(AudioPlayerService.class).create();
        // The wait only ends when every row passes the scan, so tests call this with no rows or
        // with 3 MiB songs that are on disk.
        await(() -> Constant.MusicPlayData.myMusicList.size() == Songs.rows.size());
    }

    /** The music screen, opened from home. */
    private MusicActivity2 openMusic() {
        phoneWithSongs();
        tap(home, R.id.six_music_button);
        return next(home, MusicActivity2.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int index() {
        return Constant.MusicPlayData.CURRENT_PLAY_INDEX;
    }

    private static void key(int code) {
        // A key-down media button intent is broadcast, and the looper is idled so the receiver's
        // work is done before the test asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataSource playing() {
        // Fails the test at once if nothing is playing; otherwise returns the path the current
        // player was set to.
        assertTrue(MediaPlayerHelper.isPlaying());
        return shadowOf(MediaPlayerHelper.mMediaPlayer).getDataSource();
    }

    @Test
    public void thePhonesSongsAreFoundAndListedByTheirLetter() throws IOException {
        MusicActivity2 music = openMusic();
        ListView list = (ListView) music.findViewById(R.id.index_music_listview);
        View none = music.findViewById(R.id.tv_no_music);
        // With no rows the empty-list view shows; clicking it below makes the app scan again.
        await(() -> none.getVisibility() == View.VISIBLE);

        // 2 << 20 is 2 MiB, 2 097 152 bytes. small is one byte under that and gone has no file, so
        // only three of the five rows are listed, while apple at exactly 2 MiB is kept.
        song("Zebra", 3 << 20, true, true);
        song("apple", 2 << 20, true, true);
        song("你好", 5 << 20, true, true);
        song("small", (2 << 20) - 1, true, true);
        song("gone", 4 << 20, false, true);
        none.performClick();
        await(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, none.getVisibility());
        // Rows sort ignoring case, so apple comes before Zebra although 'Z' precedes 'a' in plain
        // string order, and 你好 sits between them under N.
        assertEquals("apple", row(list, 0));
        assertEquals("你好", row(list, 1));
        assertEquals("Zebra", row(list, 2));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        assertEquals(1, index.getPositionForSection(14)); // N
    }

    @Test
    public void aTappedSongPlaysAndTheControlsWork() throws IOException {
        // banana is on disk and listed but throws when played.
        String apple = song("apple", 3 << 20, true, true);
        song("banana", 3 << 20, true, false);
        String cherry = song("cherry", 3 << 20, true, true);
        String date = song("date", 3 << 20, true, true);
        MusicActivity2 music = openMusic();
        ListView list = (ListView) music.findViewById(R.id.index_music_listview);
        await(() -> list.getChildCount() == 4);
        // nothing playing a second after the screen opens: the current song starts
        await(MediaPlayerHelper::isPlaying);
        // apple is index 0, the current song at start.
        assertEquals(DataSource.toDataSource(apple), playing());

        // Position 2 is cherry in the listed order apple, banana, cherry, date.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(DataSource.toDataSource(cherry), playing());
        assertEquals("cherry", ((TextView) music.findViewById(R.id.music_name)).getText());
        assertEquals("Artist of cherry", ((TextView) music.findViewById(R.id.music_author)).getText());
        // While a song plays, the play button shows the stop icon.
        assertEquals(R.drawable.music_stop, icon(music, R.id.music_play));

        // the playing song tapped again pauses; the play button plays on
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(MediaPlayerHelper.isPlaying());
        assertEquals(R.drawable.music_play, icon(music, R.id.music_play));
        tap(music, R.id.music_play);
        assertEquals(DataSource.toDataSource(cherry), playing());

        SeekBar seek = (SeekBar) music.findViewById(R.id.play_seekbar);
        // The bar's max becomes the song's 200 000 ms duration, and dragging to 60 000 must put
        // the player between 60 000 and 61 000 ms.
        await(() -> seek.getMax() == 200000);
        drag(seek, 60000);
        shadowOf(Looper.getMainLooper()).idle();
        int at = MediaPlayerHelper.mMediaPlayer.getCurrentPosition();
        assertTrue(at >= 60000 && at < 61000);

        tap(music, R.id.music_next);
        assertEquals(DataSource.toDataSource(date), playing());
        // The next song starts from its beginning, under 1 s in.
        assertTrue(MediaPlayerHelper.mMediaPlayer.getCurrentPosition() < 1000);
        // the list loops
        tap(music, R.id.music_next);
        // From date, the last of four, next wraps to apple, and previous goes back to date.
        assertEquals(DataSource.toDataSource(apple), playing());
        tap(music, R.id.music_previous);
        assertEquals(DataSource.toDataSource(date), playing());

        // a song that fails moves on to the next
        tap(music, R.id.music_next);
        // From date, next gives apple and then banana, which throws: the error toast shows and
        // cherry, index 2, plays in its place.
        tap(music, R.id.music_next);
        assertEquals(music.getString(R.string.music_info_error), ShadowToast.getTextOfLatestToast());
        assertEquals(DataSource.toDataSource(cherry), playing());
        assertEquals(2, index());

        // in order, the last song ends and playing stops
        tap(music, R.id.music_next);
        // Order mode is set while date, index 3, plays. Dragging to 100 ms before its end lets it
        // finish, and playing stops with the index still 3 rather than wrapping to 0.
        Constant.MusicPlayMode.CURRENT_PLAY_MODE = Constant.MusicPlayMode.PLAY_MODE_ORDER;
        drag(seek, 199900);
        await(() -> !MediaPlayerHelper.isPlaying());
        assertEquals(3, index());
    }

    @Test
    public void thePlayerScreenShowsTheSongAndItsModesWork() throws IOException {
        for (String name : "apple banana cherry date".split(" ")) {
            song(name, 3 << 20, true, true);
        }
        MusicActivity2 music = openMusic();
        await(MediaPlayerHelper::isPlaying);
        // Tapping the play bar opens the player screen.
        tap(music, R.id.play_tools_layout);
        MusicPlayActivity2 player = next(music, MusicPlayActivity2.class);
        assertEquals("apple", text(player, R.id.music_name));
        assertEquals("Artist of apple", text(player, R.id.music_author));
        // 200 000 ms is 200 s, shown as 03:20.
        assertEquals("03:20", text(player, R.id.total_time));
        View cover = player.findViewById(R.id.play_circleView);
        // While the song plays, the cover turns and the elapsed time moves off 00:00.
        await(() -> cover.getRotation() != 0);
        await(() -> !text(player, R.id.curr_time).equals("00:00"));

        // list loop, then random: never the same song twice in a row
        tap(player, R.id.play_mode_imageView);
        // Each tap of the mode button steps list loop, random, single, list loop, and the icon
        // follows each step.
        assertEquals(R.drawable.random_play, icon(player, R.id.play_mode_imageView));
        // Twelve random steps, each checked against the index just before it.
        for (int i = 0; i < 12; i++) {
            int was = index();
            tap(player, R.id.music_next);
            assertNotEquals(was, index());
        }
        // single: the song plays again when it ends
        tap(player, R.id.play_mode_imageView);
        assertEquals(R.drawable.single_tune_circulation, icon(player, R.id.play_mode_imageView));
        int single = index();
        SeekBar seek = (SeekBar) player.findViewById(R.id.play_seekbar);
        await(() -> seek.getMax() == 200000);
        // When the song ends in single mode a new MediaPlayer replaces the old one, so the wait
        // compares instances.
        MediaPlayer ending = MediaPlayerHelper.mMediaPlayer;
        drag(seek, 199900);
        await(() -> MediaPlayerHelper.mMediaPlayer != ending);
        // from its start: it plays on
        MediaPlayer again = MediaPlayerHelper.mMediaPlayer;
        // The replay starts from the beginning; two seconds on it is the same player, at the same
        // index and still playing, so it has not been replaced again.
        assertTrue(again.getCurrentPosition() < 199900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(again, MediaPlayerHelper.mMediaPlayer);
        assertEquals(single, index());
        assertTrue(MediaPlayerHelper.isPlaying());
        // list loop: the next song follows
        tap(player, R.id.play_mode_imageView);
        assertEquals(R.drawable.list_loop, icon(player, R.id.play_mode_imageView));
        drag(seek, 199900);
        // In list loop the song after the single one follows; with single at 3, (3 + 1) % 4 wraps
        // to 0.
        await(() -> index() == (single + 1) % 4 && MediaPlayerHelper.isPlaying());

        tap(player, R.id.music_soundView);
        // The volume bar is looked up from the player screen's decor view, and dragging it to 20
        // must reach currentSound.
        SeekBar volume = (SeekBar) player.getWindow().getDecorView().findViewById(R.id.volume_seekbar);
        drag(volume, 20);
        await(() -> MainActivity.currentSound == 20);

        // another mode closes both screens
        MainActivity.mBluzManager.setMode(4);
        // Leaving mode 0 finishes both music screens.
        await(() -> music.isFinishing() && player.isFinishing());
    }

    @Test
    public void mediaKeysPlayTheNextOrPreviousSongOrPause() throws IOException {
        String apple = song("apple", 3 << 20, true, true);
        String banana = song("banana", 3 << 20, true, true);
        phoneWithSongs();
        // PLAY with nothing playing starts the first song, NEXT and PREVIOUS step through the
        // list, and PAUSE stops.
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(DataSource.toDataSource(apple), playing());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(DataSource.toDataSource(banana), playing());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(DataSource.toDataSource(apple), playing());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MediaPlayerHelper.isPlaying());
        // controllers reach, through the service, the one session that the player keeps up to date
        MediaPlayerHelper helper = MediaPlayerHelper.getInstance(RuntimeEnvironment.getApplication());
        // ReflectionHelpers reads the helper's private mMediaSession and the session's
        // mPlaybackState, so the check sees the state the helper last set without going through a
        // controller.
        assertEquals(helper.getMediaSessionToken(), service.get().getSessionToken());
        MediaSession session = ReflectionHelpers.getField(helper, "mMediaSession");
        assertEquals(PlaybackState.STATE_PAUSED, ((PlaybackState) ReflectionHelpers.getField(session, "mPlaybackState")).getState());
    }

    @Test
    public void aSongThatFailsWhilePlayingGivesWayToTheNextOnly() throws IOException {
        song("apple", 3 << 20, true, true);
        String banana = song("banana", 3 << 20, true, true);
        song("cherry", 3 << 20, true, true);
        phoneWithSongs();
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        // An error from the shadow player mid-song moves playback to banana and stops there, never
        // reaching cherry.
        shadowOf(MediaPlayerHelper.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(DataSource.toDataSource(banana), playing());
    }

    @Test
    public void aRescanKeepsTheSongsListedUntilItEndsAndListsEachOnce() throws Exception {
        song("apple", 3 << 20, true, true);
        song("banana", 3 << 20, true, true);
        phoneWithSongs();
        // The first scan, started with the service, is done.
        await(() -> scans.get() == 1);
        // two rescans at once, both reading the phone's songs
        Songs.gate = new CountDownLatch(1);
        // Both rescans block inside Songs.query; until the gate opens the list keeps its two songs
        // rather than being emptied.
        EventBus.getDefault().post(new BussMessageBean(1013));
        EventBus.getDefault().post(new BussMessageBean(1013));
        await(() -> Songs.held.get() == 2);
        assertEquals(2, Constant.MusicPlayData.myMusicList.size());
        // Opening the gate lets both finish, making three scans in all; after idling the list
        // still has two entries, each song once.
        Songs.gate.countDown();
        await(() -> scans.get() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Constant.MusicPlayData.myMusicList.size());
    }

    @Test
    public void thePlayerScreenOpensWhenSongsAreFoundAfterAStepWithNone() throws IOException {
        MusicActivity2 music = openMusic();
        // nothing to play a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A song added after that empty second is picked up by tapping the empty-list view, and
        // the player screen's play button then plays it.
        String apple = song("apple", 3 << 20, true, true);
        tap(music, R.id.tv_no_music);
        await(() -> Constant.MusicPlayData.myMusicList.size() == 1);
        tap(music, R.id.play_tools_layout);
        MusicPlayActivity2 player = next(music, MusicPlayActivity2.class);
        tap(player, R.id.music_play);
        assertEquals(DataSource.toDataSource(apple), playing());
        assertEquals("apple", text(player, R.id.music_name));
    }

    @Test
    public void playAfterNextWithNoSongsPlaysASongAddedSince() throws IOException {
        phoneWithSongs();
        // NEXT runs against an empty list; a song is then added and a rescan posted, and PLAY must
        // still play it.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        String apple = song("apple", 3 << 20, true, true);
        EventBus.getDefault().post(new BussMessageBean(1013));
        await(() -> Constant.MusicPlayData.myMusicList.size() == 1);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(DataSource.toDataSource(apple), playing());
    }

    @Test
    public void whenEverySongFailsNothingPlays() throws IOException {
        song("apple", 3 << 20, true, false);
        song("banana", 3 << 20, true, false);
        phoneWithSongs();
        // Both songs throw on play, so PLAY ends with the error toast and nothing playing.
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.music_info_error), ShadowToast.getTextOfLatestToast());
        assertFalse(MediaPlayerHelper.isPlaying());
    }

    @Test
    public void everyMusicScreenClosesWhenTheSpeakerDisconnects() throws IOException {
        song("apple", 3 << 20, true, true);
        MusicActivity2 music = openMusic();
        await(MediaPlayerHelper::isPlaying);
        tap(music, R.id.play_tools_layout);
        MusicPlayActivity2 player = next(music, MusicPlayActivity2.class);
        // Card and aux screens are opened beside the two music screens; disconnecting the
        // connector must close all four and stop playback.
        CardActivity card = open(CardActivity.class, null);
        AuxActivity aux = open(AuxActivity.class, null);
        MainActivity.mBluzConnector.disconnect(null);
        await(() -> music.isFinishing() && player.isFinishing() && card.isFinishing() && aux.isFinishing());
        assertFalse(MediaPlayerHelper.isPlaying());
    }
}

/*
 * Groups the shared playback constants and the mutable static playback state. MusicPlayControl
 * holds the action codes and MusicPlayMode holds the mode codes along with the current mode.
 * MusicPlayData holds the song list that the service's scans replace, plus the index and position
 * that MediaPlayerHelper reads and writes.
 */
package xjm.fenda_android.audio;

import java.util.ArrayList;

import xjm.fenda_android.MusicData;

public interface Constant {

    class MusicPlayControl {

        /**
         * 播放
         */
        public static final int MUSIC_CONTROL_PLAY = 0;
        /**
         * 暂停
         */
        public static final int MUSIC_CONTROL_PAUSE = 1;
        /**
         * 上一首
         */
        public static final int MUSIC_CONTROL_PREVIOUS = 2;
        /**
         * 下一首
         */
        public static final int MUSIC_CONTROL_NEXT = 3;
        /**
         * SeekBar拖动
         */
        public static final int MUSIC_CONTROL_SEEKBAR = 4;

    }

    /**
     * PLAY_MODE_ARRAY lists the modes in value order, so indexing it by a mode returns that same
     * mode; CURRENT_PLAY_MODE therefore starts as list loop (1).
     */
    class MusicPlayMode {

        /**
         * 顺序播放
         */
        public static final int PLAY_MODE_ORDER = 0;

        /**
         * 循环播放
         */
        public static final int PLAY_MODE_LIST_LOOP = 1;
        /**
         * 随机播放
         */
        public static final int PLAY_MODE_RANDOM = 2;

        /**
         * 单曲播放
         */
        public static final int PLAY_MODE_SINGLE = 3;

        /**
         * 播放模式的循环模式
         */
        public static final int PLAY_MODE_ARRAY[] = {PLAY_MODE_ORDER, PLAY_MODE_LIST_LOOP, PLAY_MODE_RANDOM, PLAY_MODE_SINGLE};

        /**
         * 当前播放模式
         */
        public static int CURRENT_PLAY_MODE = PLAY_MODE_ARRAY[PLAY_MODE_LIST_LOOP];


    }

    /**
     * Static, unsynchronized state. CURRENT_PLAY_INDEX is set to -1 by the helper when the list is
     * empty, and CURRENT_PLAY_POSITION holds milliseconds taken from MediaPlayer.
     */
    class MusicPlayData {
        /**
         * arraylist集合来装音乐实体
         */
        public static ArrayList<MusicData> myMusicList = new ArrayList<>();

        /**
         * 当前播放位置
         */
        public static int CURRENT_PLAY_INDEX = 0;

        /**
         * 当前歌曲播放时间
         */
        public static int CURRENT_PLAY_POSITION = 0;

        /**
         * 歌曲的总时间
         */
        public static int TOTAL_TIME = 0;

    }


}

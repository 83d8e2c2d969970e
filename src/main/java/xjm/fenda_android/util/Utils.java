package xjm.fenda_android.util;

import java.util.Random;

import xjm.fenda_android.MusicData;

public class Utils {

    private static final Random random = new Random();

    /**
     * 随机播放: a random index from 0 to max, never current while max > 0; 0 when max is 0.
     */
    public static int generateRandom(int max, int current) {
        if (max <= 0) {
            return 0;
        }
        if (current < 0 || current > max) {
            return random.nextInt(max + 1);
        }
        int next = random.nextInt(max);
        return next >= current ? next + 1 : next;
    }

    //格式化播放时间 (ms), as MusicData.showTime
    public static String showTime(int ms) {
        return MusicData.showTime(ms);
    }
}

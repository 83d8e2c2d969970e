/*
 * Holds one track's metadata behind plain getters and setters, and orders tracks by their names
 * after passing them through the shared static hanzi2Pinyin instance. Two entries count as equal
 * when their musicID matches. Static helpers format a millisecond duration as a clock string and
 * build the album-art content URI for an album id.
 */
package xjm.fenda_android;

import android.content.ContentUris;
import android.net.Uri;

public class MusicData implements Comparable {
    /**
     * Shared by every instance and used on both sides of compareTo, so each comparison during a
     * sort goes through this one object.
     */
    public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();

    private String musicName;
    private String musicAlbum;
    private String musicArtist;
    private String filePath;
    private long musicDuration;
    private long musicID;
    private char nameChar;
    private long albumID;

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public char getNameChar() {
        return nameChar;
    }

    public void setNameChar(char nameChar) {
        this.nameChar = nameChar;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }


    @Override
    public boolean equals(Object obj) {
        // Only musicID is compared; name, path and the other fields play no part.
        return ((MusicData) obj).musicID == this.musicID;
    }

    //格式化时间戳
    public static String showTime(long ms) {
        // Integer division drops leftover milliseconds. Under one hour the result is mm:ss, so
        // 125,000 ms becomes 125 s and "02:05". 3,725,000 ms becomes 3725 s, then 1 h, 2 min and 5
        // s, giving "01:02:05".
        int totalSeconds = (int) (ms / 1000);
        if (totalSeconds < 3600) {
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            return String.format("%02d:%02d", minutes, seconds);

        }else {
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 3600 % 60;
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

    }


    public static Uri getAlbumArtUri(long albumId) {
        // Appends the id as the last path segment of the album-art content URI, so album 42 yields
        // that URI followed by /42.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }


    @Override
    public int compareTo(Object o) {
        MusicData musicData = (MusicData) o;
        // Spaces are stripped from both names before getStringPinYin, and the results are compared
        // ignoring case, so spacing and letter case do not change the order.
        return hanzi2Pinyin.getStringPinYin(getMusicName().replaceAll(" ", "")).compareToIgnoreCase(hanzi2Pinyin.getStringPinYin(musicData.getMusicName().replaceAll(" ", "")));
    }
}

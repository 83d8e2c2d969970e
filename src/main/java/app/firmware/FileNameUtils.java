package app.firmware;

/**
 * File name helpers of the firmware update.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The text after the last dot, without the dot: "alarm1.mp3" gives "mp3", a name with no dot
     * gives "".
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The last segment of a path: "/sdcard/x/alarm1.mp3" gives "alarm1.mp3".
     */
    public static String getNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

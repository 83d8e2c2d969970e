/*
 * Exposes the platform WRITE_MEDIA_STORAGE permission name as a constant.
 */
package xjm.fenda_android;

public final class Manifest {
  public static final class permission {
    public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
  }
}

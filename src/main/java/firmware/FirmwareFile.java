/*
 * Wraps one firmware file on disk. The constructor reads the file's length, counts package-sized
 * blocks and computes a short checksum over every byte, then closes the file. readBlock reopens
 * the path on each call, so an instance holds no open handle between reads.
 */
package firmware;

import android.util.Log;

import app.firmware.CheckSumUtils;

import com.actions.ibluz.ota.updater.OTAUpdater;

import java.io.RandomAccessFile;

/**
 * Each instance keeps its own file handle and length.
 */
public class FirmwareFile {
    private short checksum;
    public RandomAccessFile file;
    public long fileLength;
    private int blockCount;
    private String path;

    private static final String TAG = "b";

    public FirmwareFile( String filePath){
        this.path=filePath;
        try {
            file = new RandomAccessFile(filePath, "r");
            fileLength = file.length();
            // Rounds up, so a file one byte longer than two packages yields 3 blocks and an empty
            // file yields 0.
            blockCount = (int) Math.ceil(1.0 * fileLength / OTAUpdater.PER_PACKAGE_SIZE);
            Log.i(TAG,blockCount+"");

            // Holds the whole file in memory for the checksum, and the cast assumes the length
            // fits in an int.
            byte[] bt = new byte[(int)fileLength];
            file.read(bt);
            checksum = CheckSumUtils.calcCheckSumShort(bt, 0, bt.length);
        } catch (Exception e) {
            e.printStackTrace();
            // An open, read or checksum failure surfaces as IllegalArgumentException carrying the
            // path, after the finally block has run.
            throw new IllegalArgumentException("file not readable: " + filePath, e);
        } finally {
            try {
                file.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    public short getChecksum() {
        return checksum;
    }


    public  byte[] readBlock(short blockIndex) {
        // Always one full package; bytes past end of file stay zero, so a short last block comes
        // back zero-padded.
        byte[] buffer = new byte[OTAUpdater.PER_PACKAGE_SIZE];
        try {
            file = new RandomAccessFile(path, "r");
            // Block n starts at n times the package size, computed in int arithmetic.
            file.seek(blockIndex * OTAUpdater.PER_PACKAGE_SIZE);
            file.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("read block fail", e);
        } finally {
            try {
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }


    public int getFileLength() {
        return (int) fileLength;
    }

    public  void close() {

            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public int getBlockCount() {
        return blockCount;
    }
}

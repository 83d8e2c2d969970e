package app.firmware;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.pelmetro.BluzUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs files, in order, into one part file in outputDir and reports its path on the main thread.
 * Layout, numbers little-endian: the file count (4 bytes) at 0, then one 40-byte entry per file
 * (its name in UTF-8, NUL-padded to 32 bytes, then the absolute offset (4) and the size (4) of its
 * data), then the files' data one after another.
 */
public class FilePartGenerateTask extends AsyncTask<List<String>, Void, String> {
    private static final String TAG = "FilePartGenerateTask";
    private static final int NAME_SIZE = 32;
    private static final int ENTRY_SIZE = NAME_SIZE + 8;

    private final String outputDir;
    private final List<String> fileNames;
    private final FilePartListener listener;
    private String failedPath;

    public FilePartGenerateTask(Context context, String outputDir, FilePartListener listener) {
        this(context, outputDir, null, listener);
    }

    /**
     * @param fileNames the names the files get in the part, one per path in order; null keeps
     *                  each file's own name
     */
    public FilePartGenerateTask(Context context, String outputDir, List<String> fileNames, FilePartListener listener) {
        this.outputDir = outputDir;
        this.fileNames = fileNames;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(List<String>... params) {
        List<String> paths = params[0];
        List<byte[]> contents = new ArrayList<>();
        byte[] header = new byte[4 + ENTRY_SIZE * paths.size()];
        BluzUtils.ByteIo.writeInt(header, 0, paths.size());
        int offset = header.length;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            String name = fileNames != null ? fileNames.get(i) : FileNameUtils.getNameFromPath(path);
            byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
            try {
                if (nameBytes.length > NAME_SIZE) {
                    throw new IOException("name too long: " + name);
                }
                byte[] content = Files.readAllBytes(new File(path).toPath());
                int entry = 4 + ENTRY_SIZE * i;
                System.arraycopy(nameBytes, 0, header, entry, nameBytes.length);
                BluzUtils.ByteIo.writeInt(header, entry + NAME_SIZE, offset);
                BluzUtils.ByteIo.writeInt(header, entry + NAME_SIZE + 4, content.length);
                offset += content.length;
                contents.add(content);
            } catch (IOException e) {
                Log.e(TAG, "read " + path, e);
                failedPath = path;
                return null;
            }
        }
        File out = null;
        try {
            out = File.createTempFile("part", ".bin", new File(outputDir));
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(header);
                for (byte[] content : contents) {
                    os.write(content);
                }
            } finally {
                os.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "write " + outputDir, e);
            failedPath = out != null ? out.getAbsolutePath() : outputDir;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (failedPath != null) {
            listener.onFailure(failedPath);
        } else {
            listener.onSuccess(path);
        }
    }

    public interface FilePartListener {
        void onFailure(String filepath);

        void onSuccess(String filepath);
    }
}

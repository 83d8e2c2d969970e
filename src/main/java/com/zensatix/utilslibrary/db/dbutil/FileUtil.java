/*
 * Copies one file to a new path in 1024-byte chunks. The destination's parent directories are
 * created first. A missing source file is skipped without error, and any other failure is printed
 * and rethrown to the caller.
 */
package com.zensatix.utilslibrary.db.dbutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/test.txt
     * @param newPath String 复制后路径 如：f:/test.txt
     */
    public static void CopySingleFile(String oldPath, String newPath) throws IOException {
        // A failure is printed and thrown on to the caller.
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            File file = new File(newPath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // When the source is absent nothing is copied and no exception is raised, so a caller
            // cannot tell a skip from a successful copy.
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                // read returns how many bytes it actually filled, so only that many are written;
                // -1 marks the end of the input.
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}

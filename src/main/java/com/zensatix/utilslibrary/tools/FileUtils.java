/*
 * Deletes children first, since a folder deletes only when it is empty; listFiles is null for
 * plain files, which ends the recursion.
 */
package com.zensatix.utilslibrary.tools;

import java.io.File;

public class FileUtils {

    /**
     * 递归删除文件或目录
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}

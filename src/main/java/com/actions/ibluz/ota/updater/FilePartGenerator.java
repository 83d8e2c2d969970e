/*
 * Validates file lists and hands them to an asynchronous FilePartGenerateTask, which writes under
 * the app's files directory. The outcome reaches a FilePartGenerateListener as either an output
 * path or one of the error codes below. generateFilePart starts the task with no checks.
 * generateFilePartWithConfig first checks the part id, the summed file size, each file name and
 * the file count against an UpdatePartConfig, and it reports the first failure and returns without
 * starting a task.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;

import app.firmware.FileNameUtils;
import app.firmware.FilePartGenerateTask;

import java.io.File;
import java.util.List;

/**
 * 升级包文件片段生成器，可以根据要发送的文件依次合成为一个大包。
 */

public class FilePartGenerator {

    private FilePartGenerator() {
    }

    public static void generateFilePart(List<String> paths, Context context, FilePartGenerateListener listener) {
        FilePartGenerateTask task = new FilePartGenerateTask(context, context.getFilesDir().getAbsolutePath(), new FilePartGenerateTask.FilePartListener() {
            @Override
            public void onFailure(String filepath) {
                // Every task failure becomes ERROR_UNKNOWN, and the path given to onFailure is not
                // passed on.
                listener.onGenerateFail(ERROR_UNKNOWN);
            }

            @Override
            public void onSuccess(String filepath) {
                listener.onGenerateSuccess(filepath);
            }
        });
        task.execute(paths);
    }

    public static void generateFilePartWithConfig(int filePartId, UpdatePartConfig updatePartConfig,
                                                  List<String> paths, Context context, FilePartGenerateListener listener) {
        if (!updatePartConfig.isValidFilePartId(filePartId)) {
            listener.onGenerateFail(ERROR_PART_ID_NOT_VALID);
            return;
        }
        // The lengths are added into an int, so a sum above Integer.MAX_VALUE wraps; File.length
        // gives 0 for a missing file, so such a file adds nothing here.
        int totalSize = 0;
        for (String path : paths) {
            File file = new File(path);
            totalSize += file.length();
        }
        if (!updatePartConfig.isValidFilePartSize(filePartId, totalSize)) {
            listener.onGenerateFail(ERROR_FILES_SIZE_NOT_VALID);
            return;
        }

        for (String path:paths){
            if (!updatePartConfig.isValidFilePartFileName(filePartId,FileNameUtils.getNameFromPath(path))){
                listener.onGenerateFail(ERROR_FILE_TYPE_NOT_COMPATIBLE_WITH_PARTID);
                return;
            }
        }
        // The config's name list must hold exactly one entry per path, for example two names need
        // two paths, and the same list goes to the task along with the paths.
        List<String> FileNames = updatePartConfig.getPartFileNames(filePartId);
        if (FileNames.size() != paths.size()) {
            listener.onGenerateFail(ERROR_FILES_NUM_NOT_MATCH);
            return;
        }

        FilePartGenerateTask task = new FilePartGenerateTask(context, context.getFilesDir().getAbsolutePath(),
                FileNames, new FilePartGenerateTask.FilePartListener() {
            @Override
            public void onFailure(String filepath) {
                listener.onGenerateFail(ERROR_UNKNOWN);
            }

            @Override
            public void onSuccess(String filepath) {
                listener.onGenerateSuccess(filepath);
            }
        });
        task.execute(paths);
    }

    /**
     * 0 is a real error code here (ERROR_PART_ID_NOT_VALID), so listeners can't read it as
     * success.
     */
    public static final int ERROR_PART_ID_NOT_VALID = 0;
    public static final int ERROR_FILES_SIZE_NOT_VALID = 1;
    public static final int ERROR_FILES_NUM_NOT_MATCH = 2;
    public static final int ERROR_FILE_TYPE_NOT_COMPATIBLE_WITH_PARTID = 3;
    public static final int ERROR_UNKNOWN = 0x99;

    public interface FilePartGenerateListener {
        void onGenerateSuccess(String filepath);

        void onGenerateFail(int error);
    }
}

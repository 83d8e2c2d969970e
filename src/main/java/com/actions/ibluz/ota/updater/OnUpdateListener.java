package com.actions.ibluz.ota.updater;

/**
 * 升级过程回调接口
 */
public interface OnUpdateListener {
    /**
     * The block just acknowledged (from 0) and the block count of its part; it starts again for
     * each part.
     */
    void onUpdateProgress(int blockIndex, int blockCount);

    void onUpdateComplete();

    /**
     * One of OTAUpdater's ERROR_ codes.
     */
    void onUpdateError(int error);
}

/*
 * Declares playback control and listing calls. Lists are paged by a start and a count and arrive
 * through listeners, while the list size, position and duration return directly.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;

/**
 * The speaker's own songs (card or USB disk).
 */
public interface IMusicManager {
    /**
     * Takes ids as shorts, while getPList delivers PListEntry objects with int indexes.
     */
    void setPList(short[] idArray);

    void getPList(int start, int num, OnPListEntryReadyListener listener);

    int getPListSize();

    void getRemoteMusicFoldersStatus(OnRemoteMusicFoldersStatusListener listener);

    /**
     * Paged like getPList, by a start index and a count.
     */
    void getRemoteMusicFolders(int startIndex, int num, OnRemoteMusicFoldersReadyListener listener);

    void select(int index);

    void next();

    void previous();

    void play();

    void pause();

    /**
     * Position and duration are returned synchronously as ints.
     */
    int getCurrentPosition();

    int getDuration();

    void setLoopMode(int mode);

    void getLyric(OnLyricEntryReadyListener listener);

    void setOnMusicEntryChangedListener(OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(OnMusicUIChangedListener listener);
}

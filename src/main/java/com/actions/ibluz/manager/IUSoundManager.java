package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;

/**
 * The speaker as a USB sound card.
 */
public interface IUSoundManager {
    void next();

    void previous();

    void play();

    void pause();

    void setOnUSoundUIChangedListener(OnUSoundUIChangedListener listener);
}

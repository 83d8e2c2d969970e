/*
 * Stand-in for the recyclerview-swipe release that FMActivity names (only 1.1.4 is served, and it
 * lacks this type): a swipe menu that can be closed.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}

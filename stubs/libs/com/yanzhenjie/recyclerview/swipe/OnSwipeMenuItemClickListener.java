/*
 * Stand-in for the recyclerview-swipe release that FMActivity names (only 1.1.4 is served, and it
 * lacks this type): the click on an item of a row's swipe menu.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}

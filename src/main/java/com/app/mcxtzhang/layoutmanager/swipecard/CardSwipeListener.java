package com.app.mcxtzhang.layoutmanager.swipecard;

/**
 * Told which card (its data and position) was swiped away to the left or to the right.
 */
public interface CardSwipeListener {
    void onCardLeft(Object data, int position);

    void onCardRight(Object data, int position);
}

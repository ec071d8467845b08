/*
 * Drives the swipe gesture of a card stack through ItemTouchHelper: only the adapter's first item
 * can be swiped, a finished swipe edits the shared data list and refreshes the adapter, and while
 * the finger moves onChildDraw grows and lifts the cards beneath toward the slot above. The list
 * must be the one the adapter shows, since the callback edits it directly; both listeners are
 * optional and are read at swipe time.
 */
package com.app.mcxtzhang;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.app.mcxtzhang.layoutmanager.swipecard.CardHelper;
import com.app.mcxtzhang.layoutmanager.swipecard.CardSwipeListener;
import com.app.mcxtzhang.layoutmanager.swipecard.CeasePositionListener;

import java.util.List;

/**
 * Lets the top card of an {@link com.app.mcxtzhang.layoutmanager.swipecard.OverLayCardLayoutManager}
 * stack be swiped away left or right. Swipe type 1 drops the swiped card from the list; type 0
 * puts it back at the bottom of the stack. When fewer cards are left than the stack shows, the
 * cease listener is told.
 */
public class SwipeCardCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Default type; any value other than SWIPE_TYPE_LOOP removes the swiped item for good.
     */
    public static final int SWIPE_TYPE_LOOP = 0;
    public static final int SWIPE_TYPE_REMOVE = 1;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final List datas;
    private int swipeType = SWIPE_TYPE_LOOP;
    private CardSwipeListener cardListener;
    private CeasePositionListener ceasePositionListener;

    public SwipeCardCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List datas) {
        // No drag directions, so a card can only be swiped horizontally, never dragged.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.datas = datas;
    }

    public void setCardListener(CardSwipeListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setSwipeType(int swipeType) {
        this.swipeType = swipeType;
    }

    public void setCeasePositionListener(CeasePositionListener ceasePositionListener) {
        this.ceasePositionListener = ceasePositionListener;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // only the top card moves
        return viewHolder.getAdapterPosition() == 0 ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses any reordering.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // getAdapterPosition gives -1 (NO_POSITION) while the holder's position is pending, so
        // such a swipe is dropped instead of removing a wrong item.
        if (position < 0 || position >= datas.size()) {
            return;
        }
        Object data = datas.remove(position);
        if (swipeType == SWIPE_TYPE_LOOP) {
            // Loop mode appends the same item at the end, so the list size stays the same and the
            // next item becomes the top card.
            datas.add(data);
        }
        adapter.notifyDataSetChanged();
        if (cardListener != null) {
            if (direction == ItemTouchHelper.LEFT) {
                // The position reported is the one the item had before removal, which is 0 because
                // only the top card can be swiped.
                cardListener.onCardLeft(data, position);
            } else {
                cardListener.onCardRight(data, position);
            }
        }
        // With looping the size never drops, so this fires in loop mode only if the list was
        // already short; e.g. with MAX_SHOW_COUNT 3, removing from a list of 3 leaves 2 and calls
        // ceasePosition.
        if (datas.size() < CardHelper.MAX_SHOW_COUNT && ceasePositionListener != null) {
            ceasePositionListener.ceasePosition();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // the cards under the top one move up by the share of the way the top card is swiped
        float fraction = Math.min(1f, Math.abs(dX) / (this.recyclerView.getWidth() / 2f + 1));
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int level = recyclerView.getChildAdapterPosition(child);
            if (level > 0) {
                // Level 1 at fraction 0.5 gets 1 - 0.05 + 0.025 = 0.975; at fraction 1 each card
                // reaches the scale and offset of the level above it.
                float scale = 1 - level * CardHelper.SCALE_GAP + fraction * CardHelper.SCALE_GAP;
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationY((level - fraction) * CardHelper.TRANS_Y_GAP);
            }
        }
        // Tilt grows with the swipe distance, about 15 degrees when dX equals the list width, and
        // its sign follows the direction.
        viewHolder.itemView.setRotation(dX / (this.recyclerView.getWidth() + 1) * 15);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rotation is set on this view only by onChildDraw, so it must be cleared here when the
        // swipe ends or springs back.
        viewHolder.itemView.setRotation(0);
    }
}

// Stand-in for swipeable.com.layoutmanager.SwipeableTouchHelperCallback (SwipeableCards library), which
// no registry serves: turns a swipe of the top card into the OnItemSwiped calls, the direction first
// and onItemSwiped after it.
package swipeable.com.layoutmanager;

import android.support.v7.widget.RecyclerView;

import swipeable.com.layoutmanager.touchelper.ItemTouchHelper;

public class SwipeableTouchHelperCallback extends ItemTouchHelper.Callback {
    private final OnItemSwiped onItemSwiped;

    public SwipeableTouchHelperCallback(OnItemSwiped onItemSwiped) {
        this.onItemSwiped = onItemSwiped;
    }

    /**
     * All four directions unless a subclass narrows them.
     */
    @Override
    public int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        switch (direction) {
            case ItemTouchHelper.LEFT:
                onItemSwiped.onItemSwipedLeft();
                break;
            case ItemTouchHelper.RIGHT:
                onItemSwiped.onItemSwipedRight();
                break;
            case ItemTouchHelper.UP:
                onItemSwiped.onItemSwipedUp();
                break;
            case ItemTouchHelper.DOWN:
                onItemSwiped.onItemSwipedDown();
                break;
        }
        onItemSwiped.onItemSwiped();
    }
}

// Stand-in for swipeable.com.layoutmanager.touchelper.ItemTouchHelper (SwipeableCards library), which no
// registry serves. Swipes come from swipe(viewHolder, direction): an allowed direction is handed to the
// callback's onSwiped at once, with no animation. There is no finger dragging, so onChildDrawOver is
// never called by this stand-in.
package swipeable.com.layoutmanager.touchelper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final Callback callback;
    private RecyclerView recyclerView;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Does nothing before attachToRecyclerView, for a null holder (an empty stack) or for a direction
     * the callback does not allow.
     */
    public void swipe(RecyclerView.ViewHolder viewHolder, int direction) {
        if (recyclerView == null || viewHolder == null) {
            return;
        }
        if ((callback.getAllowedSwipeDirectionsMovementFlags(viewHolder) & direction) == 0) {
            return;
        }
        callback.onSwiped(viewHolder, direction);
    }

    public abstract static class Callback {
        public abstract int getAllowedSwipeDirectionsMovementFlags(RecyclerView.ViewHolder viewHolder);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}

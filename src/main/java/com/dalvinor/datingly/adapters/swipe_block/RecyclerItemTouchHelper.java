/*
 * Drives swipe gestures on a list of AdapterBlockedMember.ViewHolder rows, moving only each row's
 * viewForeground so anything behind it stays in place while the row is dragged aside. Every
 * selection, draw and clear hook casts the holder to that type, so this callback works only on
 * lists built from those holders. A finished swipe is passed on to the listener together with the
 * row's adapter position.
 */
package com.dalvinor.datingly.adapters.swipe_block;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper also calls this with a null holder when the interaction ends, and that
        // call is skipped here.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(((AdapterBlockedMember.ViewHolder) viewHolder).viewForeground);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true reports a move as accepted without changing any adapter data, so any
        // reordering must come from the drag flags given to the constructor.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Passing viewForeground instead of the whole itemView makes only the foreground layer
        // follow the finger.
        getDefaultUIUtil().onDrawOver(c, recyclerView, ((AdapterBlockedMember.ViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground's translation after a swipe or a cancel, so a recycled row does
        // not appear shifted.
        getDefaultUIUtil().clearView(((AdapterBlockedMember.ViewHolder) viewHolder).viewForeground);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, ((AdapterBlockedMember.ViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time, and the listener decides whether to remove the row
        // or restore it through the adapter.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}

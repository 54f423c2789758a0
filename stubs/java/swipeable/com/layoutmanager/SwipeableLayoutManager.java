// Stand-in for swipeable.com.layoutmanager.SwipeableLayoutManager (SwipeableCards library), which no
// registry serves: lays the first maxShowCount items out as a stack of centred cards, item 0 on top,
// each card below scaled down by scaleGap and moved down by transYGap. angle and animation duration
// shape the drag and fly-out animation of the library; this stand-in draws none and only keeps them.
package swipeable.com.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SwipeableLayoutManager extends RecyclerView.LayoutManager {
    private int angle = 15;
    private int animationDuration = 300;
    private int maxShowCount = 3;
    private float scaleGap = 0.1f;
    private int transYGap = 0;

    public SwipeableLayoutManager() {
    }

    public SwipeableLayoutManager setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public SwipeableLayoutManager setAnimationDuratuion(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public SwipeableLayoutManager setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
        return this;
    }

    public SwipeableLayoutManager setScaleGap(float scaleGap) {
        this.scaleGap = scaleGap;
        return this;
    }

    public SwipeableLayoutManager setTransYGap(int transYGap) {
        this.transYGap = transYGap;
        return this;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(state.getItemCount(), maxShowCount);
        // The bottom card is added first so that item 0 is drawn last, on top.
        for (int position = count - 1; position >= 0; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) card.getLayoutParams();
            int width = getDecoratedMeasuredWidth(card) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(card) + lp.topMargin + lp.bottomMargin;
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(card, left, top, left + width, top + height);
            float scale = 1 - position * scaleGap;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationX(0);
            card.setTranslationY(position * transYGap);
            card.setRotation(0);
        }
    }
}

// Stand-in for swipeable.com.layoutmanager.OnItemSwiped (SwipeableCards library), which no registry
// serves. The direction method is called first, then onItemSwiped.
package swipeable.com.layoutmanager;

public interface OnItemSwiped {
    void onItemSwiped();

    void onItemSwipedLeft();

    void onItemSwipedRight();

    void onItemSwipedUp();

    void onItemSwipedDown();
}

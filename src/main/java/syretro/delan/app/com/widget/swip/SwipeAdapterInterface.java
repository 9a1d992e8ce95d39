/*
 * Lets an adapter report the swipe layout resource id for each position.
 */
package syretro.delan.app.com.widget.swip;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}

/*
 * Declares opening, closing and querying swipe rows by position, tracking open layouts, and
 * switching the manager's Mode defined in SwipeItemMangerImpl.
 */
package syretro.delan.app.com.widget.swip;

import java.util.List;

public interface SwipeItemMangerInterface {

  void openItem(int position);

  void closeItem(int position);

  void closeAllExcept(SwipeLayout layout);

  boolean isOpen(int position);

  SwipeItemMangerImpl.Mode getMode();

  void setMode(SwipeItemMangerImpl.Mode mode);

  List<Integer> getOpenItems();

  List<SwipeLayout> getOpenLayouts();

  void removeShownLayouts(SwipeLayout layout);
}

/*
 * Declares what an activity hosting a SlidingMenu exposes: setting the behind view three ways,
 * reaching the menu, and showing content, menu or secondary menu.
 */
package syretro.delan.app.com.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
 void setBehindContentView(int layoutResID);

 void setBehindContentView(View view);

 void setBehindContentView(View v, ViewGroup.LayoutParams params);

 SlidingMenu getSlidingMenu();

 void toggle();

 void showContent();

 void showMenu();

 void showSecondaryMenu();

 void setSlidingActionBarEnabled(boolean enabled);

}

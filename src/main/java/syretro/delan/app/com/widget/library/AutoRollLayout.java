/*
 * Shows a list of RollItem images in a ViewPager with one dot per item along the bottom, and turns
 * to the next page every ROLL_DELAY ms, wrapping from the last page back to the first. Rolling
 * needs three things at once: onStartThread() has been called, setAllowAutoRoll(true) is set, and
 * there is more than one item. scheduleRoll is the only place that posts rollTask, and it removes
 * any pending post first, so each call restarts the wait rather than adding a second page turn. A
 * finger drag cancels the pending turn and going idle re-arms it. setItems rebuilds pages and dots
 * and returns to page 0, and a tap on a page opens SlipInfoDetailActivity with that item's url.
 */
package syretro.delan.app.com.widget.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.ui.service.SlipInfoDetailActivity;

/**
 * Banner: a pager of RollItem images with a row of dots at the bottom. It rolls to the next page
 * every few seconds between onStartThread() and onDestroyThread(); a tap opens the item's url.
 */
public class AutoRollLayout extends FrameLayout {
    /**
     * Wait in milliseconds before each automatic turn, counted again after every turn, swipe end,
     * setItems and reattach.
     */
    private static final long ROLL_DELAY = 3000;
    /**
     * Dot colours as ARGB: the marked dot has full alpha, the others about half alpha.
     */
    private static final int DOT_ON = 0xFFFFFFFF;
    private static final int DOT_OFF = 0x80FFFFFF;

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    private final List<RollItem> items = new ArrayList<>();
    /**
     * rollTask is posted here, so page turns always run on the main thread, where the pager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so nothing rolls until setAllowAutoRoll(true) is called.
     */
    private boolean allowAutoRoll;
    /** True between onStartThread() and onDestroyThread(). */
    private boolean rolling;

    /**
     * Moves one page and re-arms itself; with 3 items, page 2 goes to (2 + 1) % 3 = 0, the first
     * page. If items have shrunk to one, it only calls scheduleRoll, which then posts nothing.
     */
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
            }
            scheduleRoll();
        }
    };

    public AutoRollLayout(Context context) {
        this(context, null);
    }

    public AutoRollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new RollAdapter());
        // Keeps the dots in step with the page and pauses rolling while the user drags.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setStateItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // the user's swipe holds the roll; it goes on a full delay after the swipe
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(rollTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleRoll();
                }
            }
        });
        // The pager is added first, so the dots added after it draw on top of the images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dotsLayout, dotsParams);
    }

    public void setAllowAutoRoll(boolean allowAutoRoll) {
        this.allowAutoRoll = allowAutoRoll;
        if (allowAutoRoll) {
            scheduleRoll();
        } else {
            handler.removeCallbacks(rollTask);
        }
    }

    /**
     * Shows these items from the first one.
     */
    public void setItems(List<RollItem> newItems) {
        // With getItemPosition returning POSITION_NONE, this notify destroys every current page
        // and builds it again from the new list.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        dotsLayout.removeAllViews();
        // Dots are 6dp squares with 3dp on each side, so dot centres sit 12dp apart; the oval
        // shape is set in setStateItem.
        int size = dp(6);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = dp(3);
            dotsLayout.addView(dot, params);
        }
        // one page needs no dots
        dotsLayout.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        // setStateItem is called directly because onPageSelected may not fire when the pager is
        // already on page 0.
        viewPager.setCurrentItem(0, false);
        setStateItem();
        scheduleRoll();
    }

    /**
     * Marks the dot of the page shown.
     */
    public void setStateItem() {
        // Dot i stands for page i, since setItems adds exactly one dot per item.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? DOT_ON : DOT_OFF);
            dotsLayout.getChildAt(i).setBackground(shape);
        }
    }

    /**
     * Sets rolling; a turn is only posted if allowAutoRoll is also set and there are at least two
     * items.
     */
    public void onStartThread() {
        rolling = true;
        scheduleRoll();
    }

    public void onDestroyThread() {
        rolling = false;
        handler.removeCallbacks(rollTask);
    }

    /** (Re)starts the wait for the next page if rolling is on and there is more than one page. */
    private void scheduleRoll() {
        // Removing first keeps at most one rollTask pending, so repeated calls restart the full
        // delay.
        handler.removeCallbacks(rollTask);
        if (rolling && allowAutoRoll && items.size() > 1) {
            handler.postDelayed(rollTask, ROLL_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No turns are posted while off the window; onAttachedToWindow re-arms them if rolling is
        // still on.
        handler.removeCallbacks(rollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleRoll();
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; at density 2.75, dp(6) = (int) (16.5 + 0.5) = 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void openItem(RollItem item) {
        // Items with no url ignore taps.
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, SlipInfoDetailActivity.class);
        intent.putExtra("EXAR_DATA", item.url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when no Activity is found.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; an application context ends the
        // loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private class RollAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final RollItem item = items.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Images are loaded only if the ImageLoader singleton has been initialized; otherwise
            // the page stays blank but still opens its url on a tap.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(item);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // new items replace all pages
            return POSITION_NONE;
        }
    }
}

package syretro.delan.app.com.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind an activity's content, on the left. The content (held by CustomViewAbove)
 * slides right to show it; the menu is as wide as the screen less the behind offset, so that much
 * of the content stays in sight. attachToActivity moves the window's views into the slider and
 * puts the slider in the window, so Activity.findViewById finds both the content's and the
 * menu's views.
 */
public class SlidingMenu extends ViewGroup {

    // setMode
    private static final int LEFT = 0;
    // attachToActivity
    private static final int SLIDING_WINDOW = 0;
    private static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final CustomViewAbove mAbove;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehind = new FrameLayout(context);
        mAbove = new CustomViewAbove(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAbove.setBehind(mBehind);
    }

    /** inflates the menu into the layer behind the content */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
        mBehind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** only the left menu (0) is supported */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("only the left menu is supported: " + mode);
        }
    }

    /** 0 drags from the left edge, 1 from anywhere on the content, 2 not at all */
    public void setTouchModeAbove(int mode) {
        if (mode < CustomViewAbove.TOUCHMODE_MARGIN || mode > CustomViewAbove.TOUCHMODE_NONE) {
            throw new IllegalArgumentException("bad touch mode: " + mode);
        }
        mAbove.setTouchMode(mode);
    }

    /** how much of the content stays in sight beside the open menu */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** turns dragging the content on and off; toggle() still works */
    public void setSlidingEnabled(boolean enabled) {
        mAbove.setSlidingEnabled(enabled);
    }

    /** opens the menu if it is closed, closes it if it is open */
    public void toggle() {
        mAbove.setCurrentItem(mAbove.isMenuShowing() ? 1 : 0);
    }

    /**
     * SLIDING_WINDOW (0) slides the whole window content, action bar included; SLIDING_CONTENT (1)
     * only what is under android.R.id.content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW && slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("bad slide style: " + slideStyle);
        }
        if (getParent() != null) {
            throw new IllegalStateException("this SlidingMenu is already attached");
        }
        ViewGroup host;
        if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = host.getChildAt(0);
        if (content != null) {
            host.removeView(content);
            mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (content.getBackground() == null) {
                // the content must not let the menu show through it while it slides
                TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
                Drawable background = a.getDrawable(0);
                a.recycle();
                mAbove.setBackground(background);
            }
        }
        host.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int menuWidth = Math.max(0, w - mBehindOffset);
        mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        mBehind.layout(left, top, left + mBehind.getMeasuredWidth(), top + mBehind.getMeasuredHeight());
        mAbove.layout(left, top, left + mAbove.getMeasuredWidth(), top + mAbove.getMeasuredHeight());
        mAbove.syncOffset();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}

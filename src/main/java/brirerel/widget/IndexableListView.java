/*
 * Draws a letter index bar on the right of a list whose adapter implements SectionIndexer,
 * directly or inside a header wrapper, and scrolls the list when the bar is touched.
 * setFastScrollEnabled only flips a flag. draw recomputes the bar rectangle from the current size
 * and padding, then paints the letters, plus a highlight and a centered preview while indexing. On
 * ACTION_DOWN inside the bar the view claims the gesture. jumpToSectionAt maps each y to a
 * section, and ACTION_UP or ACTION_CANCEL clears indexing and currentSection.
 */
package brirerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引条的 ListView。setFastScrollEnabled(true) 后在右侧画出适配器（SectionIndexer）的分组，
 * 手指按住索引条上的字母时跳到该分组的第一项，并在列表中间显示这个字母。
 */
public class IndexableListView extends ListView {

    private static final int BAR_WIDTH_DP = 20;
    private static final int BAR_MARGIN_DP = 4;
    private static final int LETTER_MAX_SP = 12;
    private static final int PREVIEW_SIZE_DP = 64;
    private static final int PREVIEW_TEXT_SP = 36;

    private boolean indexBarEnabled;
    // 手指正按在索引条上
    private boolean indexing;
    /**
     * Section under the finger, or -1 when none. It is reset on each press so the first jump
     * always scrolls, and jumpToSectionAt compares against it to skip repeat jumps within one
     * section.
     */
    private int currentSection = -1;

    private final RectF barRect = new RectF();
    private final RectF previewRect = new RectF();
    private final Paint barPaint;
    private final Paint letterPaint;
    private final Paint previewPaint;
    private final Paint previewTextPaint;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(0x33000000);
        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setColor(0x99000000);
        previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewTextPaint.setColor(0xFFFFFFFF);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(sp(PREVIEW_TEXT_SP));
    }

    /**
     * 打开或关闭右侧的字母索引条（代替系统的快速滚动条）。
     * 父类构造时也会调用，此时本类的字段还没初始化，所以这里只改标志。
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBarEnabled = enabled;
        if (!enabled) {
            indexing = false;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The bar is painted after the list content so it lies on top of the items.
        super.draw(canvas);
        String[] sections = getSectionNames();
        if (!indexBarEnabled || sections.length == 0) {
            return;
        }
        updateBarRect();
        if (indexing) {
            float radius = barRect.width() / 2;
            canvas.drawRoundRect(barRect, radius, radius, barPaint);
        }
        // Letters split the bar height evenly. Their size is capped at LETTER_MAX_SP and at 85% of
        // one slot, so they shrink on short bars.
        float step = barRect.height() / sections.length;
        letterPaint.setTextSize(Math.min(sp(LETTER_MAX_SP), step * 0.85f));
        // Offsetting by half of ascent plus descent centers each glyph in its slot. With step 20,
        // ascent -9 and descent 3, the baseline is 10 + 3 = 13 below the slot top.
        float baseline = step / 2 - (letterPaint.ascent() + letterPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            letterPaint.setColor(indexing && i == currentSection ? 0xFF1E88E5 : 0xFF666666);
            canvas.drawText(sections[i], barRect.centerX(), barRect.top + step * i + baseline, letterPaint);
        }

        // 按住时在列表中间显示当前字母
        if (indexing && currentSection >= 0 && currentSection < sections.length) {
            float size = dp(PREVIEW_SIZE_DP);
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            previewRect.set(left, top, left + size, top + size);
            float radius = dp(8);
            canvas.drawRoundRect(previewRect, radius, radius, previewPaint);
            float textY = previewRect.centerY() - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2;
            canvas.drawText(sections[currentSection], previewRect.centerX(), textY, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按在索引条上时不交给列表项
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(ev.getX(), ev.getY())) {
            // Intercepting the press sends the whole gesture to onTouchEvent, so the list item
            // under the bar is not pressed.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnBar(ev.getX(), ev.getY())) {
                    indexing = true;
                    currentSection = -1;
                    if (getParent() != null) {
                        // Keeps an enclosing scrolling parent from taking over the drag while the
                        // finger slides along the bar.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    jumpToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a press started on the bar, moves anywhere keep updating the section, even
                // outside the bar, because jumpToSectionAt clamps y.
                if (indexing) {
                    jumpToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        // Touches that never started on the bar get normal list scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    private boolean isOnBar(float x, float y) {
        if (!indexBarEnabled || getSectionNames().length == 0) {
            return false;
        }
        updateBarRect();
        // 左边多留一点，方便按中
        return x >= barRect.left - dp(BAR_MARGIN_DP) && y >= barRect.top && y <= barRect.bottom;
    }

    private void jumpToSectionAt(float y) {
        SectionIndexer indexer = getSectionIndexer();
        int count = getSectionNames().length;
        if (indexer == null || count == 0) {
            return;
        }
        // Maps y proportionally over barRect as last set by isOnBar or draw. With top 100, height
        // 260, 13 sections and y 230: (130 / 260) * 13 = 6.5, truncated to 6. Points above or
        // below the bar are clamped to the first or last section.
        int section = (int) ((y - barRect.top) / barRect.height() * count);
        section = Math.max(0, Math.min(section, count - 1));
        if (section == currentSection) {
            return;
        }
        currentSection = section;
        // 这个字母没有项时跳到后面第一个有项的字母
        for (int s = section; s < count; s++) {
            int position = indexer.getPositionForSection(s);
            if (position >= 0) {
                // Adapter positions exclude header views, so the header count is added. The result
                // is clamped to the last row and then to 0, which covers an empty list where
                // getCount() - 1 is -1.
                position = Math.min(position + getHeaderViewsCount(), getCount() - 1);
                setSelection(Math.max(0, position));
                break;
            }
        }
        invalidate();
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Adding header views wraps the adapter in HeaderViewListAdapter, so the indexer is
            // looked for on the wrapped adapter.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private String[] getSectionNames() {
        SectionIndexer indexer = getSectionIndexer();
        Object[] sections = indexer != null ? indexer.getSections() : null;
        if (sections == null) {
            // No indexer, or null sections, gives an empty array, which hides the bar and turns
            // off its touch handling.
            return new String[0];
        }
        String[] names = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            // Each section object is shown through String.valueOf, so a null section appears as
            // "null".
            names[i] = String.valueOf(sections[i]);
        }
        return names;
    }

    private void updateBarRect() {
        float margin = dp(BAR_MARGIN_DP);
        // The bar is BAR_WIDTH_DP wide, inset by one margin from the right padding and by two
        // margins from the top and bottom padding.
        float right = getWidth() - getPaddingRight() - margin;
        barRect.set(right - dp(BAR_WIDTH_DP), getPaddingTop() + margin * 2,
                right, getHeight() - getPaddingBottom() - margin * 2);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}

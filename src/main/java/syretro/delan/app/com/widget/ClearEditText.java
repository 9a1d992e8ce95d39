/*
 * Extends EditText with a clear icon in the right compound-drawable slot. updateClearIcon runs
 * after every text and focus change and places the icon only while the field has focus and text.
 * While the icon is shown, touches on its strip are consumed, and the lift clears the text, which
 * then hides the icon through onTextChanged.
 */
package syretro.delan.app.com.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 布局里设置了 drawableRight 时用它作图标，否则用系统的删除图标。
 */
public class ClearEditText extends EditText {

    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style keeps the normal EditText look with this
        // two-argument constructor.
        super(context, attrs, android.R.attr.editTextStyle);
        // Index 2 of the compound drawables is the right one (left, top, right, bottom).
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            right = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (right != null) {
            // 图标不高于一行文字的 1.5 倍
            int max = (int) (getTextSize() * 1.5f);
            int w = right.getIntrinsicWidth();
            int h = right.getIntrinsicHeight();
            // With 40 px text the limit is 60 px, so a 96 px icon, or one with no intrinsic size,
            // is bounded to a 60 × 60 square.
            if (w <= 0 || h <= 0 || h > max) {
                w = h = max;
            }
            right.setBounds(0, 0, w, h);
        }
        clearIcon = right;
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearIconShown() && isOnClearIcon(event)) {
            // 图标区域的按下和抬起都在这里处理，不移动光标
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // setText("") fires onTextChanged, which removes the icon again.
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isClearIconShown() {
        // Identity check: the icon counts as shown only while the right slot holds this exact
        // drawable.
        return clearIcon != null && getCompoundDrawables()[2] == clearIcon;
    }

    // 图标左右各放宽一点，方便点中
    private boolean isOnClearIcon(MotionEvent event) {
        int right = getWidth() - getPaddingRight();
        // The hit area runs from the icon's left edge minus the drawable padding to the view's
        // right edge, so it includes the right padding.
        int left = right - clearIcon.getBounds().width() - getCompoundDrawablePadding();
        return event.getX() >= left && event.getX() <= getWidth();
    }

    // 构造父类时也会调用（此时 clearIcon 还是 null），所以要判空
    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Returns early when the slot already matches, so drawables are not reset on every
        // keystroke.
        if ((drawables[2] == clearIcon) == show) {
            return;
        }
        // The other three slots are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }
}

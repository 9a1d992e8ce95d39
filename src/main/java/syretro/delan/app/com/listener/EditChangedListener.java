package syretro.delan.app.com.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows v (the delete icon) while the field has text and hides it (INVISIBLE) when it is empty.
 * Clearing the field through setText("") therefore also hides the icon.
 */
public class EditChangedListener implements TextWatcher {

    private EditText editText;
    private View view;

    public EditChangedListener(EditText et, View v) {
        this.editText = et;
        this.view = v;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view == null) {
            return;
        }
        // 有内容时显示删除图标，为空时隐藏
        if (editText.getText().length() > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}

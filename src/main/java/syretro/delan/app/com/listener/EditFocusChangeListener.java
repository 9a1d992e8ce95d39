package syretro.delan.app.com.listener;

import android.view.View;
import android.widget.EditText;

/**
 * Shows the companion view while the field has focus and holds text, and hides it when focus
 * leaves. An empty field leaves visibility unchanged.
 */
public class EditFocusChangeListener implements View.OnFocusChangeListener {

	private View view;
	private EditText editText;

	public EditFocusChangeListener(EditText et, View v) {
		this.view = v;
		this.editText = et;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!editText.getText().toString().equals("")) {
			if (hasFocus) {
				view.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the view's layout space.
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
}

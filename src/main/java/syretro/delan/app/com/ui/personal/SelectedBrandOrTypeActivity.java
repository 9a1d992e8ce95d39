/*
 * Activity with no layout or behavior here; its SDK callback does nothing.
 */
package syretro.delan.app.com.ui.personal;

import syretro.delan.app.com.base.BaseActivity;

public class SelectedBrandOrTypeActivity extends BaseActivity {
    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

}

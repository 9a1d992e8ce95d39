/*
 * Activity with no views of its own and an empty SDK callback.
 */
package syretro.delan.app.com.ui.personal;

import syretro.delan.app.com.base.BaseActivity;

public class DownloadPluginActivity extends BaseActivity {

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}

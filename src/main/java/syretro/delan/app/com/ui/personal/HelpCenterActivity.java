/*
 * Shows a list of help entries fetched from the server and opens a detail screen for the tapped
 * entry. initView finds the list view, and fillView binds an adapter over the shared list and then
 * sends the request. The success callback refills that same list and reports function id 41.
 * sdkCallBack matches id 41 on result code 0 and tells the adapter to redraw. The list object is
 * cleared and refilled in place rather than replaced.
 */
package syretro.delan.app.com.ui.personal;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syretro.delan.app.com.adapter.HelpListAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.HelpItemBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.XmlParser;

public class HelpCenterActivity extends BaseActivity {

    private ListView listView;

    private HelpListAdapter adapter;

    /**
     * Rows shown by the adapter; filled only by the success callback of obtainHelpList.
     */
    private List<HelpItemBean> list;

    @Override
    protected void initView() {
        setView(R.layout.activity_help_center);
        super.initView();

        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.help_center));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        list = new ArrayList<>();
        adapter = new HelpListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry id is held as a string and becomes an Integer, the type
                // HelpDetailActivity casts its EXAR_DATA extra to; a non-numeric id makes
                // Integer.valueOf throw NumberFormatException.
                gotoActivity(HelpCenterActivity.this, HelpDetailActivity.class, Integer.valueOf(list.get(position).getId()));
            }
        });
        // Sent after the adapter is attached, so the refresh for id 41 always has an adapter to
        // notify.
        obtainHelpList();
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    /**
     * 获取帮助中心列表
     */
    private void obtainHelpList() {
        showProgressDialog(getString(R.string.query_user_info));
        String url = "/public/info";
        String funName = "getInfoList";
        HashMap<String, Object> map = new HashMap<>();
        // Asks for page index 0 with size 10 of info type 2; no later page is requested from this
        // screen.
        map.put("type", 2);
        map.put("index", 0);
        map.put("size", 10);
        sdk.commonSendUnLogin(url, funName, "", map, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int i, ResponseObject responseObject) {
                // Clearing first keeps a repeated response from appending duplicate rows.
                list.clear();
                Log.e("wyk",new String(responseObject.retData));
                XmlParser.parseInfoList(responseObject.retData, list);
                // Id 41 is what sdkCallBack matches to refresh the list, and i carries the result
                // code.
                setHandlerCallBack(41, i);
            }
            @Override
            public void failure(int i) {
                // Failure reports the same id, so sdkCallBack's non-zero branch shows the error
                // prompt.
                setHandlerCallBack(41,i);
                Log.e("res",""+i);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Code 0 means success; any other code only shows the error prompt and leaves the list as
        // it was.
        if(errorCode == 0) {
            switch (funId) {
                case 41:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }else {
            ToastErrorCode.showErrorPrompt(this,errorCode);
        }
    }

}

/*
 * Lists the user's after-sales requests and opens the detail screen for a tapped row. initView
 * starts the queryReport request, and fillView builds the list and its adapter. The reply is
 * parsed by XmlParser into that same list and then reported under tag 59. sdkCallBack then either
 * refreshes the adapter with the list or shows an error prompt.
 */
package syretro.delan.app.com.ui.service;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;

import syretro.delan.app.com.adapter.ServiceProgressAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.ProgressBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.XmlParser;

/**
 * 进度列表
 */

public class ProgressActivity extends BaseActivity {

    private ListView listView;
    /**
     * This list is shared between the request callback, which fills it, and the adapter, which
     * displays it; it is created in fillView.
     */
    private ArrayList<ProgressBean> list;
    private ServiceProgressAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progress);

        listView = (ListView) findViewById(R.id.list_view);
        //查询进度
        obtainProgressList();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.progress));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();

        list = new ArrayList<ProgressBean>();
        adapter = new ServiceProgressAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped adapter item to ProgressDetailActivity, which reads a
                // ProgressBean from its intent.
                gotoActivity(ProgressActivity.this, ProgressDetailActivity.class, adapter.getItem(position));
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            //成功处理
            switch (funId) {
                //进度列表
                case 59:
                    // The parser has already filled the list in the success callback; this call
                    // only makes the adapter redraw it.
                    adapter.refresh(list);
                    break;
            }
        } else {
            //错误提示
            ToastErrorCode.showErrorPrompt(ProgressActivity.this, errorCode);
        }
    }

    /**
     * 查询进度列表
     */
    private void obtainProgressList() {
        showProgressDialog(getString(R.string.query_user_info));

        String path = "/service/general/afterSales";    //接口地址
        String method = "queryReport";    //接口名字
        HashMap<String, Object> parameter = new HashMap<>();
        // The query sends category 0, unlike the 1 and 3 sent when creating requests.
        parameter.put("category", 0);    //报修类型
        sdk.commonSend(path, method, "", parameter, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int retCode, ResponseObject result) {
                //成功
                Log.e("dev-----------", new String(result.retData));
                // The reply bytes are parsed into the list before the tag is reported, so the
                // refresh in sdkCallBack sees the parsed items. On failure the list stays as it
                // was.
                XmlParser.parseProgressList(result.retData, list);
                setHandlerCallBack(59, retCode);
            }

            @Override
            public void failure(int retCode) {
                //失败
                setHandlerCallBack(59, retCode);
            }
        });
    }

}

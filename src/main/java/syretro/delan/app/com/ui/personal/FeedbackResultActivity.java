/*
 * Lists the user's feedback entries. getAdvice asks the SDK for up to 50 entries from
 * "/advise/opinion" getList and parses the XML reply into the shared list. The result is reported
 * under id 58, and sdkCallBack then hands the list to the adapter. Tapping a row opens the detail
 * screen. The write button opens IssueFeedbackActivity, and a RESULT_OK return clears the list and
 * reloads from index 0. The refresh listener reloads the same way on pull-down and loads more
 * using the last row's id.
 */
package syretro.delan.app.com.ui.personal;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syretro.delan.app.com.adapter.FeedbackResultAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.FeedbackResultBean;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.OnRefreshListener;
import syretro.delan.app.com.utils.XmlParser;

public class FeedbackResultActivity extends BaseActivity {

    //写建议
    private TextView btnWriteSuggest;
    //listview
    private ListView listView;
    //listview的adapter
    private FeedbackResultAdapter adapter;
    //结果集合
    private ArrayList<FeedbackResultBean> list;

    @Override
    protected void initView() {
        setView(R.layout.activity_feedback_result);
        super.initView();
        btnWriteSuggest = (TextView) findViewById(R.id.btn_write_suggest);
        listView = (ListView) findViewById(R.id.list_view);
        // One list object is shared by the SDK callback, which appends to it, and the adapter,
        // which receives it again after every successful load.
        list = new ArrayList<>();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.issue_feedback));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        btnWriteSuggest.setOnClickListener(this);
        adapter = new FeedbackResultAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        showProgressDialog(getString(R.string.query_user_info));
        // The first load uses index 0, meaning no cursor.
        getAdvice(0);
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Any nonzero code shows an error toast whatever the function id; id 58 is the only
        // success case handled.
        if (errorCode == 0) {
            switch (funId) {
                case 58:
                    adapter.setResultList(list);
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_write_suggest:
                // Only the result code is checked when this returns, not request code 1.
                gotoActivityForResult(this, IssueFeedbackActivity.class, 1);
                break;
        }
    }

    //ListView item点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            gotoActivity(FeedbackResultActivity.this, FeedbackDetailActivity.class, adapter.getItem(position));
        }
    };

    /**
     * 从意见反馈界面回来
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新界面
        if (RESULT_OK == resultCode){
            // Cleared before reloading because each successful load appends to the list rather
            // than replacing it.
            list.clear();
            getAdvice(0);
        }
    }

    /**
     * 获取反馈结果集
     */
    private void getAdvice(int index) {
        final String funcName = "getList";
        HashMap<String, Object> map = new HashMap<>();
        // index works as an id cursor, not a page number: 0 for the first load, and otherwise the
        // id of the last loaded entry, for example 120, which onLoadingMore passes.
        map.put("index", index);
        map.put("size", 50);
        sdk.commonSend("/advise/opinion", funcName, "", map, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int retCode, ResponseObject obj) {
                Log.e("getFeedbackList", new String(obj.retData));
                List<FeedbackResultBean> tempList = new ArrayList<>();
                XmlParser.parseFeedbackList(obj.retData, tempList);
                // Appending keeps earlier pages when more entries are loaded.
                list.addAll(tempList);
                setHandlerCallBack(58, retCode);
            }

            @Override
            public void failure(int errorID) {
                setHandlerCallBack(58, errorID);
            }
        });
    }

    //下拉刷新 加上 上拉加载的时候的监听
    OnRefreshListener listener = new OnRefreshListener() {
        @Override
        public void onDownPullRefresh() {
            // Both the local list and the adapter's copy are cleared so the fresh first page is
            // not shown after stale rows.
            list.clear();
            adapter.clearList();
            getAdvice(0);
        }

        @Override
        public void onLoadingMore() {
            // The cursor is the id of the adapter's last row, so the adapter must hold at least
            // one entry.
            getAdvice(adapter.getItem(adapter.getCount() - 1).getId());
        }
    };

}

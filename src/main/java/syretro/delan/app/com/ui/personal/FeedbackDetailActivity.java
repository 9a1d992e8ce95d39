/*
 * Displays one feedback entry passed in the intent: its text, its processing state and, once
 * handled, the reply, with the arrow placeholder hidden in that case.
 */
package syretro.delan.app.com.ui.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.FeedbackResultBean;

public class FeedbackDetailActivity extends BaseActivity {

    //反馈结果
    private FeedbackResultBean feedbackResultBean;
    //反馈建议
    private TextView texSuggest;
    //存放箭头图片和显示的文字
    private ViewGroup layoutNull;
    //后台人员回复
    private TextView textOpiniony;
    //处理状态
    private TextView textState;

    @Override
    protected void initView() {
        setView(R.layout.activity_suggest_detail);
        super.initView();
        texSuggest = (TextView) findViewById(R.id.text_your_suggest);
        layoutNull = (ViewGroup) findViewById(R.id.layout_null);
        textOpiniony = (TextView) findViewById(R.id.text_opiniony);
        textState = (TextView) findViewById(R.id.text_state);
        // fillView dereferences this bean, so the caller must pass a FeedbackResultBean under
        // "EXAR_DATA".
        feedbackResultBean = (FeedbackResultBean) getIntent().getSerializableExtra("EXAR_DATA");
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.issue_feedback));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        texSuggest.setText(feedbackResultBean.getContent());
        // Only state 1 counts as complete. Any other value shows the in-processing text, keeps the
        // placeholder visible and leaves the reply view unset.
        if (feedbackResultBean.getState() == 1){
            textState.setText(R.string.issue_deal_complete);
            //隐藏箭头布局
            layoutNull.setVisibility(View.GONE);
            textOpiniony.setText(feedbackResultBean.getOpiniony());
        } else {
            textState.setText(R.string.issue_deal_in_the_processing);
            layoutNull.setVisibility(View.VISIBLE);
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
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}

/*
 * Shows the stages of one after-sales request as seven ServiceProgressView rows and colours the
 * stages its status code has reached. The ProgressBean arrives in the intent. Its serial number
 * becomes the title, and its code, parsed once in initView, decides the branch taken in fillView.
 * Most codes colour a leading run of rows; codes 4 and 7 instead replace the first row's text and
 * hide the other six rows.
 */
package syretro.delan.app.com.ui.service;

import android.view.View;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.ProgressBean;
import syretro.delan.app.com.widget.ServiceProgressView;

/**
 * 进度详情
 */

public class ProgressDetailActivity extends BaseActivity {

    private ProgressBean bean;
    private ServiceProgressView progressView1;
    private ServiceProgressView progressView2;
    private ServiceProgressView progressView3;
    private ServiceProgressView progressView4;
    private ServiceProgressView progressView5;
    private ServiceProgressView progressView6;
    private ServiceProgressView progressView7;

    /**
     * Numeric form of bean.getCode(). It is set in initView and read in fillView, so initView must
     * run first.
     */
    private int code;


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progress_detail);

        progressView1 = (ServiceProgressView) findViewById(R.id.progress_1);
        progressView2 = (ServiceProgressView) findViewById(R.id.progress_2);
        progressView3 = (ServiceProgressView) findViewById(R.id.progress_3);
        progressView4 = (ServiceProgressView) findViewById(R.id.progress_4);
        progressView5 = (ServiceProgressView) findViewById(R.id.progress_5);
        progressView6 = (ServiceProgressView) findViewById(R.id.progress_6);
        progressView7 = (ServiceProgressView) findViewById(R.id.progress_7);

        // Expects a serialized ProgressBean under EXAR_DATA. A missing extra, or a code that is
        // not a whole number, throws here before the screen is filled.
        bean = (ProgressBean) getIntent().getSerializableExtra("EXAR_DATA");
        code = Integer.parseInt(bean.getCode());
    }

    @Override
    protected void fillView() {
        setActionBarTitle(bean.getSN1());
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();

        // All seven rows get their default labels first; the hang-up and refuse branches then
        // overwrite only the first row.
        progressView1.setText(getString(R.string.progress_commit_success));//提交申请成功
        progressView2.setText(getString(R.string.progress_accepted));//已受理
        progressView3.setText(getString(R.string.progress_distribute));//派单中
        progressView4.setText(getString(R.string.progress_order_receiving));//已接单
        progressView5.setText(getString(R.string.progress_solve_ing));
        progressView6.setText(getString(R.string.progress_solve_success));
        progressView7.setText(getString(R.string.progress_close));

        // Each code colours a leading run of rows: 0 colours the first row, 1 two rows, 2 three, 8
        // four, 3 five, 5 six and 6 all seven. The codes do not follow stage order; for example, 8
        // stops at the order-accepted row while 3 reaches the processing row. Any code not listed
        // leaves every row uncoloured.
        if (code == 0) {
            progressView1.setColor(R.color.progress_waiting_accept);
        } else if (code == 1) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
        } else if (code == 2) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
            progressView3.setColor(R.color.progress_send);//派单中
        } else if (code == 3) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
            progressView3.setColor(R.color.progress_send);//派单中
            progressView4.setColor(R.color.progress_work_accepted);//已接单
            progressView5.setColor(R.color.progress_working);//处理中
        } else if (code == 4) {
            // Code 4 shows a single hang-up row: the first row gets the hang-up colour and text,
            // and the other six are removed from the layout with GONE.
            progressView1.setColor(R.color.progress_hang_up);
            progressView1.setText(getString(R.string.progress_hang_up));
            progressView2.setVisibility(View.GONE);
            progressView3.setVisibility(View.GONE);
            progressView4.setVisibility(View.GONE);
            progressView5.setVisibility(View.GONE);
            progressView6.setVisibility(View.GONE);
            progressView7.setVisibility(View.GONE);
        } else if (code == 5) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
            progressView3.setColor(R.color.progress_send);//派单中
            progressView4.setColor(R.color.progress_work_accepted);//已接单
            progressView5.setColor(R.color.progress_working);//处理中
            progressView6.setColor(R.color.progress_work_success);//处理完毕
        } else if (code == 6) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
            progressView3.setColor(R.color.progress_send);//派单中
            progressView4.setColor(R.color.progress_work_accepted);//已接单
            progressView5.setColor(R.color.progress_working);//处理中
            progressView6.setColor(R.color.progress_work_success);//处理完毕
            progressView7.setColor(R.color.progress_closed);//服务关闭
        } else if (code == 7) {
            // Code 7 works like code 4 but uses the refused colour and text.
            progressView1.setColor(R.color.progress_refused);
            progressView1.setText(getString(R.string.progress_refuse));
            progressView2.setVisibility(View.GONE);//已受理
            progressView3.setVisibility(View.GONE);//派单中
            progressView4.setVisibility(View.GONE);//已接单
            progressView5.setVisibility(View.GONE);
            progressView6.setVisibility(View.GONE);
            progressView7.setVisibility(View.GONE);
        } else if (code == 8) {
            progressView1.setColor(R.color.progress_waiting_accept);//待受理
            progressView2.setColor(R.color.progress_accept);//已受理
            progressView3.setColor(R.color.progress_send);//派单中
            progressView4.setColor(R.color.progress_work_accepted);//已接单
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    /**
     * This screen makes no requests, so results are ignored.
     */
    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}

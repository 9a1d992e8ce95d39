/*
 * Hosts the main screen: a bottom radio group picks one of four lazily created fragments, and a
 * left sliding menu lists an experience entry followed by the user's groups. A tab change opens
 * one FragmentTransaction in fragmentTransaction, which setSelect and hideFragment fill and the
 * listener then commits. onResume refreshes the nickname, avatar, group list and plugin-update
 * badge from application and static state. onClick and the market tab send users who are not
 * logged in to LoginActivity, and onActivityResult passes the result back to the market or device
 * fragment. Back presses go to the market fragment's history first, then need a second press to
 * exit.
 */
package syretro.delan.app.com.syretro;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.adapter.LeftMenuAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.bean.LeftMenuItemBean;
import syretro.delan.app.com.bean.PlugUpDateBean;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.fragment.DeviceFragment;
import syretro.delan.app.com.fragment.MarketFragment;
import syretro.delan.app.com.fragment.PersonalFragment;
import syretro.delan.app.com.fragment.ServiceFragment;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.ui.groupManagement.groupManagementActivity;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.personal.personalCenter.PersonalDetailsActivity;
import syretro.delan.app.com.widget.slidingmenu.CustomViewAbove;
import syretro.delan.app.com.widget.slidingmenu.SlidingMenu;

public class MainActivity extends BaseActivity{

    /**
     * 返回键点击时间戳，用于双击退出
     */
    public long lastClickBack;


    public Handler handler;

    private int index;

    private RadioGroup radioGroup;

    /**
     * The transaction for the current tab change, shared by the listener, setSelect and
     * hideFragment; it is valid only between beginTransaction and commit in the listener.
     */
    FragmentTransaction fragmentTransaction;

    private SlidingMenu menuLeft;

    public SlidingMenu slidingMenu;
    public CustomViewAbove viewPager;
    private ImageView leftMenuIV;

    private ImageView baseLeftIV,groupingIV;

    private LinearLayout layoutGrouping;

    private ImageView baseRightIV;

    private ImageView leftIV;


    private TextView updatePlugTV;

    private String plugNum;

    private ListView leftMenuLV;
    private TextView textName;


    /**
     * Request codes for LoginActivity; onActivityResult sends GO_TO_LOGIN_MARKET to the market
     * fragment and every other code to the device fragment.
     */
    private final int GO_TO_LOGIN = 2;
    private final int GO_TO_LOGIN_MARKET = 3;
    public String province = "";
    public String city = "";
    public String district = "";


    LeftMenuAdapter adapter;
    List<LeftMenuItemBean> leftMenuItemBeans;

    public RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            /** 获取Radio按钮的索引值 */
            index = group.indexOfChild(group.findViewById(checkedId));
           // The sliding menu can be dragged open only on the first tab, index 0, so swipes on the
           // other tabs stay with their content.
           if(index != 0){
               slidingMenu.setSlidingEnabled(false);
           }else {
               slidingMenu.setSlidingEnabled(true);
           }
            /**
             * 获得Fragment事物
             */
            fragmentTransaction = getFragmentManager().beginTransaction();
            // setSelect adds to the transaction just stored in fragmentTransaction, so it must be
            // assigned before this call and committed after it.
            setSelect(index);

            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();//获取Fragment事物完成后，要调一下commit。
        }
    };


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_main);



        radioGroup = (RadioGroup)findViewById(R.id.main_rg);


        updatePlugTV = (TextView)findViewById(R.id.update_plug_tv);
    }

    @Override
    protected void fillView() {
        doHiddenActionBar();
        super.fillView();
        /**
         * 设置默认显示第一个Fragment
         */
        index = 0;
        // The sliding menu must exist before the first radio check below, because the listener
        // calls setSlidingEnabled on slidingMenu.
        initLeftSlidingMenu();
        initMenu();
        /**
         * 设置默认选中第一个Radio按钮
         */
        radioGroup.setOnCheckedChangeListener(listener);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);


    }


    /**
     * Shows the static count of plugins flagged for update as a badge; for example, updateNum 3
     * shows "3", and 0 hides the view.
     */
    private void getPlugData(){
            plugNum = ""+PlugUpDateBean.updateNum;
            if(PlugUpDateBean.updateNum != 0){
                updatePlugTV.setText(plugNum);
                updatePlugTV.setVisibility(View.VISIBLE);
            }else {
                updatePlugTV.setVisibility(View.GONE);
            }
    }

    /**
     *
     * @param i 底部导航按钮的索引
     */
    private void setSelect(int i) {
        FragmentTransaction transaction  = fragmentTransaction;//fragment事务 ,fragment事务是针对所有碎片的。或者可以理解为事务是一笔一笔提交的，但是fragment是一次性提交的。
        // Every fragment created so far is hidden first, so only the one shown below stays
        // visible.
        hideFragment(transaction);
        switch (i) {

            case 0:

                // Each fragment is created and added to the R.id.fm container on its first
                // selection only; later selections just show it again, which keeps its state.
                if (deviceFragment == null) {

                    deviceFragment = new DeviceFragment();

                    transaction.add(R.id.fm,deviceFragment);

                }

                transaction.show(deviceFragment);

                break;
            case 1:
                if(marketFragment == null){
                    marketFragment = new MarketFragment();
                    transaction.add(R.id.fm,marketFragment);
                }
                transaction.show(marketFragment);
                    // The market page is still shown, but users who are not logged in also get a
                    // login prompt; its result comes back under GO_TO_LOGIN_MARKET and goes to
                    // marketFragment.
                    if (!Common.IS_LOGIN) {
                        ToastUtil.showShort(this, R.string.request_login);
                        gotoActivityForResult(this, LoginActivity.class, GO_TO_LOGIN_MARKET);
                    }
                break;
            case 2:
                if(serviceFragment == null){
                    serviceFragment = new ServiceFragment();
                    transaction.add(R.id.fm, serviceFragment);
                }
                transaction.show(serviceFragment);
                break;
            case 3:
                if(personalFragment == null){
                    personalFragment = new PersonalFragment();
                    transaction.add(R.id.fm, personalFragment);
                }
                transaction.show(personalFragment);
                break;

            default:break;
        }
    }
    /**
     *
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */

    private void hideFragment(FragmentTransaction transaction) {

        if (deviceFragment != null) {

            transaction.hide(deviceFragment);

        }

        if (marketFragment != null) {

            transaction.hide(marketFragment);

        }
        if (serviceFragment != null) {

            transaction.hide(serviceFragment);

        }
        if(personalFragment != null){
            transaction.hide(personalFragment);
        }

    }
    private void initLeftSlidingMenu(){


        slidingMenu = new SlidingMenu(this);

        slidingMenu.setMenu(R.layout.sliding_menu_left);

        slidingMenu.setMode(0);

        slidingMenu.setTouchModeAbove(1);

        // Sets the behind offset from the R.dimen.one_hundred_dp resource, then attaches the menu
        // to this activity.
        slidingMenu.setBehindOffsetRes(R.dimen.one_hundred_dp);
        slidingMenu.attachToActivity(this, 0);
    }



    private void initMenu(){

        leftMenuIV = (ImageView)findViewById(R.id.left_menu_iv);
        textName = (TextView)findViewById(R.id.text_name_left);
        leftMenuLV = (ListView)findViewById(R.id.left_menu_lv);
        layoutGrouping = (LinearLayout) findViewById(R.id.layout_grouping);
        groupingIV = (ImageView) findViewById(R.id.grouping_iv);
        baseLeftIV = (ImageView) findViewById(R.id.base_iv_left);


        groupingIV.setOnClickListener(this);
        textName.setText("");

        // Row 0 is always the experience entry; each group in GroupAPI.groupSimpleBeans follows
        // with its name and the size of its device serial list. With two groups the list has three
        // rows.
        leftMenuItemBeans = new ArrayList<>();

        leftMenuItemBeans.add(new LeftMenuItemBean(getString(R.string.liken_experience)));
        if(GroupAPI.groupSimpleBeans != null){
            for (int i = 0; i < GroupAPI.groupSimpleBeans.size(); i++) {
                leftMenuItemBeans.add(new LeftMenuItemBean(GroupAPI.groupSimpleBeans.get(i).getGrpName(),
                        GroupAPI.groupSimpleBeans.get(i).getDevSN().size()));
            }
        }





        adapter = new LeftMenuAdapter(this,leftMenuItemBeans);

        leftMenuLV.setAdapter(adapter);

        // When at least one group exists, the first group (row 1) starts as selected instead of
        // the experience row.
        if(GroupAPI.groupSimpleBeans != null && GroupAPI.groupSimpleBeans.size() > 0 ){
            adapter.setSelected(1);
        }

        leftMenuIV.setOnClickListener(this);
        layoutGrouping.setOnClickListener(this);

        textName.setOnClickListener(this);
        leftMenuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Closes the menu, marks the row and passes the group index, which is the row
                // minus one, to the device fragment, so the experience row sends -1 and row 2
                // sends 1.
                slidingMenu.toggle();
                adapter.setSelected(position);

                // 第0项为体验项，分组从第1项开始
                if(deviceFragment != null){
                    deviceFragment.setGroup(position-1);
                }

            }
        });
    }





    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // When not logged in, the avatar, name and grouping views all lead to login under
        // GO_TO_LOGIN instead of their pages, and return before the switch below.
        if(!Common.IS_LOGIN){
            switch (v.getId()) {
                case R.id.left_menu_iv:
                case R.id.text_name_left:
                case R.id.layout_grouping:
                case R.id.grouping_iv:
                    ToastUtil.showShort(MainActivity.this,R.string.request_login);
                    gotoActivityForResult(this, LoginActivity.class, GO_TO_LOGIN);
                    return;

            }
        }



        switch (v.getId()) {
            case R.id.left_menu_iv:
                gotoActivity(this, PersonalDetailsActivity.class);
                break;
            case R.id.text_name_left:
                gotoActivity(this, PersonalDetailsActivity.class);
                break;
            case R.id.layout_grouping:
                gotoActivity(this, groupManagementActivity.class);
                break;
            case R.id.grouping_iv:
                gotoActivity(this,groupManagementActivity.class);

                break;

            default:break;
        }
    }



    /**
     * Runs on every onResume, so changes made in the personal or group screens show up on return.
     * An empty nickname falls back to the string resource, and an empty icon URL shows the bundled
     * default avatar.
     */
    private void refresh(){
        String name =  ((MyApplication) getApplication()).userBean.getNickName();
        if(StringUtils.isEmpty(name)) {
            name = getResources().getString(R.string.nickname);
        }
        textName.setText(name);
        String url = ((MyApplication) getApplication()).userBean.getImageIcon();
        if (StringUtils.isEmpty(url)){

            leftMenuIV.setScaleType(ImageView.ScaleType.FIT_XY);
            leftMenuIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.my_user_default));

        }else{
            simpleLoadImage(url, leftMenuIV);
        }




        // The rows are rebuilt in place in the same way as in initMenu, then the adapter is
        // notified; the selected position set earlier is not changed here.
        leftMenuItemBeans.clear();
        leftMenuItemBeans.add(new LeftMenuItemBean(getString(R.string.liken_experience)));
        if(GroupAPI.groupSimpleBeans != null){
            for (int i = 0; i < GroupAPI.groupSimpleBeans.size(); i++) {
                leftMenuItemBeans.add(new LeftMenuItemBean(GroupAPI.groupSimpleBeans.get(i).getGrpName(),
                        GroupAPI.groupSimpleBeans.get(i).getDevSN().size()));
            }
        }


        adapter.notifyDataSetChanged();
        getPlugData();

    }

    public void setLeftSelect(int position){
        adapter.setSelected(position);
    }
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GO_TO_LOGIN_MARKET){
            marketFragment.onActivityResult(requestCode,resultCode,data);
        }else {
            deviceFragment.onActivityResult(requestCode,resultCode,data);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOnKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the market tab, back first steps back inside marketFragment when it reports it
            // can go back.
            if (index == 1 && marketFragment.canGoBack()) {
                marketFragment.goBack();
            } else {
                // Exiting needs two presses within 2000 ms: lastClickBack starts at 0, so the
                // first press always shows the toast. A press at 1000 ms after the previous one
                // finishes the activity, and a press at 2500 ms shows the toast again.
                if (System.currentTimeMillis() - lastClickBack > 2000) {
                    ToastUtil.showShort(MainActivity.this, getString(R.string.main_quit_again));
                } else {
                    finish();
                }
                // Updated after every press, so each press that shows the toast starts a new 2000
                // ms window.
                lastClickBack = System.currentTimeMillis();
            }
        } else {
            isOnKeyDown = super.onKeyDown(keyCode, event);
        }
        return isOnKeyDown;
    }
    
    /**
     * Created on the first selection of their tab in setSelect and kept for the life of the
     * activity; null means the tab has not been opened.
     */
    DeviceFragment deviceFragment = null;
    MarketFragment marketFragment = null;
    ServiceFragment serviceFragment = null;
    PersonalFragment personalFragment = null;
}

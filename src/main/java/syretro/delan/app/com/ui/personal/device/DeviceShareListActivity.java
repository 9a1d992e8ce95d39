/*
 * Splits the cached device list into a two-page pager: devices the user owns and devices shared
 * with the user. initView builds both pages, selects the first tab and asks DeviceAPI for the
 * device list. fillView finds each page's ListView and fills both at once from the static
 * DeviceAPI.devList. When sdkCallBack receives function id 11 with code 0, it rebuilds both lists
 * from the current devList. Tapping share on an owned device opens DeviceShareDetailActivity for
 * that appliance.
 */
package syretro.delan.app.com.ui.personal.device;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.SmartAppliance;

import java.util.ArrayList;

import syretro.delan.app.com.adapter.DeviceShareAdapter;
import syretro.delan.app.com.adapter.MyPagerAdapter;
import syretro.delan.app.com.adapter.ReceiveShareAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;

public class DeviceShareListActivity extends BaseActivity {
    private ListView deviceShareList;
    private ListView recevieShareList;
    private TextView tab1;
    private TextView tab2;
    private ArrayList<View> viewContainer;
    private int currentPage;
    private ViewPager viewPager;
    private View viewMyDevice;
    private View viewReceivedShare;
    private DeviceShareAdapter myDeviceAdapter;
    private ReceiveShareAdapter receiveShareAdapter;
    private ArrayList<SmartAppliance> myDeviceList;
    private ArrayList<SmartAppliance> receiveDeviceList;
    private DeviceAPI deviceAPI;

    @Override
    protected void initView() {
        setView(R.layout.activity_device_share);
        super.initView();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tab1 = (TextView) findViewById(R.id.text_tab1);
        tab2 = (TextView) findViewById(R.id.text_tab2);
        viewContainer = new ArrayList<>();
        // Both pages are inflated without a parent and kept in viewContainer in tab order. Index 0
        // is the owned-devices page and index 1 the received page, which matches the indexes
        // setPageSelect uses.
        viewMyDevice = LayoutInflater.from(this).inflate(R.layout.layout_device_share, null);
        viewReceivedShare = LayoutInflater.from(this).inflate(R.layout.layout_share_received, null);
        viewContainer.add(viewMyDevice);
        viewContainer.add(viewReceivedShare);
        viewPager.setAdapter(new MyPagerAdapter(viewContainer));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selecting page 0 here also marks tab1 as selected before any user input.
        setPageSelect(0);
        deviceAPI = new DeviceAPI(this);
        // The two lists must exist before setListView runs, because it clears and refills them
        // rather than creating new ones.
        myDeviceList = new ArrayList<>();
        receiveDeviceList = new ArrayList<>();
        deviceAPI.getDevlist();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.device_share);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        setView();
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
    }

    private void setView() {
        deviceShareList = (ListView) viewMyDevice.findViewById(R.id.device_share_list);
        recevieShareList = (ListView) viewReceivedShare.findViewById(R.id.device_received_list);
        setListView();
    }

    private void setListView() {
        // Both lists are emptied first so that repeated calls do not duplicate rows. Each device
        // with devBelong 0 goes to the owned list, and every other value goes to the received
        // list. For devBelong values 0, 2, 0, the owned page gets two rows and the received page
        // one. New adapters are created on every call.
        myDeviceList.clear();
        receiveDeviceList.clear();

        for (int i = 0; i < DeviceAPI.devList.size(); i++) {
            SmartAppliance smartAppliance = DeviceAPI.devList.get(i);
            if (smartAppliance.devBelong == 0) {
                myDeviceList.add(smartAppliance);
            } else {
                receiveDeviceList.add(smartAppliance);
            }
        }
        myDeviceAdapter = new DeviceShareAdapter(this, myDeviceList);
        deviceShareList.setAdapter(myDeviceAdapter);
        myDeviceAdapter.setOnShareClickListener(new DeviceShareAdapter.OnShareClickListener() {
            @Override
            public void shareClicked(int position) {
                // The item comes from the owned-devices adapter. A devBelong of 1 or 3 shows the
                // already-shared prompt and opens nothing; any other value opens the detail screen
                // with the appliance passed along.
                SmartAppliance smartAppliance = myDeviceAdapter.getItem(position);
                if (smartAppliance.devBelong == 1 || smartAppliance.devBelong == 3) {

                    ToastUtil.showShort(DeviceShareListActivity.this, R.string.control_prompt_share_repeat);
                    return;
                }
                gotoActivity(DeviceShareListActivity.this, DeviceShareDetailActivity.class, smartAppliance);
            }
        });
        receiveShareAdapter = new ReceiveShareAdapter(this, receiveDeviceList);
        recevieShareList.setAdapter(receiveShareAdapter);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    private void setPageSelect(int i) {
        // Both tabs are cleared first, so for index 0 or 1 exactly one tab is highlighted. Any
        // other index leaves both tabs unhighlighted and the page unchanged. This method is called
        // from the tab clicks and from the pager's page-change callback, so tabs and pages stay in
        // step either way.
        tab1.setSelected(false);
        tab2.setSelected(false);
        switch (i) {
            case 0:
                tab1.setSelected(true);
                currentPage = 0;
                viewPager.setCurrentItem(0);
                break;
            case 1:
                tab2.setSelected(true);
                currentPage = 1;
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, and only the two tab ids then change the
        // page.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_tab1:
                setPageSelect(0);
                break;
            case R.id.text_tab2:
                setPageSelect(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // On success only function id 11 is acted on. Every non-zero code shows the shared error
        // prompt.
        if (errorCode == 0) {
            switch (funId) {
                case 11:
                    setListView();
                    break;
                default:
                    break;
            }

        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }
}

/*
 * Shows the devices of the currently selected group in a pull-to-refresh list, or an empty layout
 * when there are none. The host MainActivity chooses the group through setGroup. Every onResume,
 * setGroup call and pull-down gesture reruns updateView. updateView reads GroupAPI's shared group
 * list, sets the title and the side-menu selection, then rebuilds the adapter. Clicks open the
 * virtual air-conditioning demo, toggle the sliding menu, or start device setup, which requires
 * login first.
 */
package syretro.delan.app.com.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.SmartAppliance;

import java.util.ArrayList;

import syretro.delan.app.com.adapter.DeviceListAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.BaseFragment;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.OnRefreshListener;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.networkSetting.NetworkSettingsActivity;
import syretro.delan.app.com.ui.virtual.AirConditioningActivity;
import syretro.delan.app.com.widget.RefreshListView;

/**
 * 设备界面
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {

    private ImageView addIcon, baseLeftIV, baseRightIV;
    private RefreshListView listView;
    private LinearLayout virtualExperience,leftMenu;
    private LinearLayout nullLayout;
    private DeviceListAdapter adapter;
    private MainActivity activity;
    private ArrayList<SmartAppliance> devList;
    private SwipeRefreshLayout srl;
    /**
     * Index of the selected group in GroupAPI.groupSimpleBeans; a negative value means no group
     * and forces the empty layout.
     */
    private int position;
    
    /**
     * Pull-down recomputes the list from GroupAPI before hiding the header, so the refreshed data
     * shows as the header closes. Load-more only hides the footer again and loads nothing.
     */
    OnRefreshListener listener=new OnRefreshListener() {
		
		@Override
		public void onLoadingMore() {
			listView.hideFooterView();
		}
		
		@Override
		public void onDownPullRefresh() {
			updateView();
			listView.hideHeaderView();
		}
	};
    
    public DeviceFragment() {
       
    }

    
    @Override
    public int getContentViewRes() {
        return R.layout.fragment_device;
    }
    
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity, since setLeftSelect, slidingMenu and
        // gotoActivity are called on it. Any other host throws ClassCastException here.
        activity = (MainActivity) context;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();

        initView(view);
        // fillView sets position to 0, so the first onResume shows the first group when one
        // exists.
        fillView();
    }

    
    private void initView(View view) {
        addIcon = (ImageView) view.findViewById(R.id.fragment_device_add_iv);
        virtualExperience = (LinearLayout) view.findViewById(R.id.fragment_device_virtual_experience);
        nullLayout = (LinearLayout) view.findViewById(R.id.fragment_device_list_null);
        listView = (RefreshListView) view.findViewById(R.id.fragment_device_list_all);
        
    }
  
    @Override
	public void onResume() {
		super.onResume();
		//更新View
		updateView();
	}
    
    private void fillView() {
        leftIv.setVisibility(View.VISIBLE);
        rightIv.setVisibility(View.GONE);
        rightIv1.setVisibility(View.GONE);
        titleText.setText(R.string.smart_home);
        addIcon.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        virtualExperience.setOnClickListener(this);
        position=0;
    }

	//更新View
	private void updateView() {
		// Side-menu index 0 is the no-group entry, so group i is selected as i + 1. For example,
		// position 2 selects entry 3.
		if (position>=0) {
			if (GroupAPI.groupSimpleBeans!=null) {
				//有分组时显示当前分组的设备
				if (GroupAPI.groupSimpleBeans.size()>0) {
					devList=GroupAPI.getGroupItemDevice(position);
					titleText.setText(GroupAPI.groupSimpleBeans.get(position).getGrpName());
					activity.setLeftSelect(position+1);
				}else {
					devList=new ArrayList<>();
					titleText.setText(R.string.liken_experience);
					activity.setLeftSelect(0);
				}
			}else {
				devList=new ArrayList<>();
				titleText.setText(R.string.liken_experience);
				activity.setLeftSelect(0);
			}
		}else {
			titleText.setText(R.string.liken_experience);
			activity.setLeftSelect(0);
			devList=null;
		}
		// A null list (negative position) and an empty list both end in the empty layout. The
		// adapter is created anew each time, so no old rows stay after a group switch.
		if (devList!=null&&devList.size()>0) {
			nullLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setOnRefreshListener(listener);
			adapter = new DeviceListAdapter(activity, devList);
			listView.setAdapter(adapter);
			adapter.setListView(listView);
		}else {
			nullLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	//切换到指定位置的分组并刷新
	public void setGroup(int position) {
		this.position=position;
		updateView();
	}
    
    /**
     * activity回调
     */
    
    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Errors are shown only for non-zero codes. ToastErrorCode turns -1 into a network message
        // and looks other codes up in Common.errors.
        if(errorCode!=0){
            ToastErrorCode.showErrorPrompt(activity, errorCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_iv_left:
                 activity.slidingMenu.toggle();

                 break;

            case R.id.fragment_device_virtual_experience:
                //虚拟体验
                activity.gotoActivity(activity, AirConditioningActivity.class);
                break;
            case R.id.fragment_device_add_iv:

            // The add icon and issue_feedback share this path. Without login, LoginActivity starts
            // with request code 0, and onActivityResult only passes the result on to super.
            case R.id.issue_feedback:
                //添加设备
                if (!Common.IS_LOGIN) {
                    ToastUtil.showShort(getActivity(), R.string.request_login);
                    ((BaseActivity) getActivity()).gotoActivityForResult(getActivity(), LoginActivity.class, 0);
                } else {
                    activity.gotoActivity(activity, NetworkSettingsActivity.class);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Supplies a ViewPager with a single page of four service entries, which is built and wired once
 * in the constructor. Each entry's click checks the shared Common.IS_LOGIN flag. When the flag is
 * false, a short toast asks the user to log in and the login screen is opened for result with
 * request code 1; otherwise the matching service screen opens. The pager adds and removes the same
 * view object, which stays in the list between uses.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import java.util.ArrayList;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.service.InstallDetailsActivity;
import syretro.delan.app.com.ui.service.ProgressActivity;
import syretro.delan.app.com.ui.service.ProtectDetailsActivity;
import syretro.delan.app.com.ui.service.StoppageDetailsActivity;

public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Pages built once and kept for the adapter's life; position indexes this list, so getCount is
	 * its size, here 1.
	 */
	private ArrayList<View> data = new ArrayList<View>();
	/**
	 * Assigned after the listeners are attached, which works because they read it only when
	 * clicked. It must be a BaseActivity, since every click casts it to one.
	 */
	private Context context;

	public ViewPagerAdapter(Context context) {
		
		View view1 = View.inflate(context, R.layout.item_viewpager, null);
		this.viewPagerOne(view1);
		data.add(view1);

		this.context = context;
	}

	/**
	 * The inflated layout must contain all four ids; otherwise findViewById yields null and the
	 * setOnClickListener call on it fails.
	 */
	private void viewPagerOne(View view) {

		RelativeLayout install_rl = (RelativeLayout) view.findViewById(R.id.service_install_rl);
		RelativeLayout stoppage_rl = (RelativeLayout) view.findViewById(R.id.service_stoppage_rl);
		RelativeLayout protect_rl = (RelativeLayout) view.findViewById(R.id.service_protect_rl);
		RelativeLayout progress_rl = (RelativeLayout) view.findViewById(R.id.service_progress_rl);
		
		install_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Common.IS_LOGIN){
					ToastUtil.showShort(context, R.string.request_login);
					((BaseActivity) context).gotoActivityForResult(context, LoginActivity.class, 1);
				}else{
					((BaseActivity) context).gotoActivity(context, InstallDetailsActivity.class);
				}
			}
		});
		stoppage_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Common.IS_LOGIN){
					ToastUtil.showShort(context, R.string.request_login);
					((BaseActivity) context).gotoActivityForResult(context, LoginActivity.class, 1);
				}else{
					((BaseActivity) context).gotoActivity(context, StoppageDetailsActivity.class);
				}
			}
		});
		protect_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Common.IS_LOGIN){
					ToastUtil.showShort(context, R.string.request_login);
					((BaseActivity) context).gotoActivityForResult(context, LoginActivity.class, 1);
				}else{
					((BaseActivity) context).gotoActivity(context, ProtectDetailsActivity.class);
				}
			}
		});
		progress_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Common.IS_LOGIN){
					ToastUtil.showShort(context, R.string.request_login);
					((BaseActivity) context).gotoActivityForResult(context, LoginActivity.class, 1);
				}else{
					((BaseActivity) context).gotoActivity(context, ProgressActivity.class);
				}
			}
		});
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The stored view is reused rather than inflated again, so its click listeners stay
		// attached across destroyItem and instantiateItem.
		View view = data.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		View view = data.get(position);
		container.removeView(view);
	}
}

/*
 * Builds bottom-anchored picker popups: a year/month/day date chooser and a province/city/district
 * chooser fed from a SQLite database opened through DBManager. Each show method inflates its
 * layout and wires wheel change listeners that keep dependent wheels and the selection fields in
 * step. It also wires cancel and confirm buttons that report through a PopupCallBack and then
 * dismiss, and finally hands the showAtLocation call to BlurBehind. The isShowing flag is shared
 * by both show methods, the outside-touch handlers and dismiss, so one instance opens one picker
 * at a time until dismiss clears the flag.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.delan.app.syretro.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import syretro.delan.app.com.utils.BlurBehind;
import syretro.delan.app.com.utils.DateUtil;
import syretro.delan.app.com.widget.wheel.OnWheelChangedListener;

/**
 * 滚轮弹出窗口帮助类
 * 
 */
public class WheelPopupWindowUtil extends PopupWindow {

	private Activity context;
	private View mMenuView;
	private TextView cancelText;
	private TextView confirmText;
	private LayoutInflater inflater;
	/**
	 * Last yyyy-MM-dd date built from the date wheels, rewritten on every date wheel change and on
	 * confirm.
	 */
	private String selectime;

	/**
	 * Current row lists and selected indexes of the three area wheels. The listeners replace the
	 * lists and update the indexes, and the confirm button reads both, so each index must refer to
	 * the list that its wheel's adapter is showing.
	 */
	private ArrayList<MyListItem> pList;
	private int pPosition;
	private ArrayList<MyListItem> cList;
	private int cPosition;
	private ArrayList<MyListItem> aList;
	private int aPosition;
	protected TextView btn_cancel;
	protected TextView btn_ok;

	/**
	 *  滚轮是否显示
	 */
	private boolean isShowing = false;

	public WheelPopupWindowUtil(Activity context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("SimpleDateFormat")
	public void showDate(Date datetime, final PopupCallBack<String> callBack) {
		// A second call while a picker is open is ignored, so the first picker and its callback
		// stay in effect.
		if (isShowing) {
			return;
		}
		isShowing = true;
		// A null date starts the wheels on the current date.
		if (datetime == null) {
			datetime = new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(datetime);
		mMenuView = inflater.inflate(R.layout.popup_wheel_datetime, null);
		// 初始化滚轮视图
		final WheelView wheelView01 = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView wheelView02 = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final WheelView wheelView03 = (WheelView) mMenuView.findViewById(R.id.wheelView03);
		// The year wheel covers 1900..2200, 301 items, so index = year - 1900; 2024 is item 124.
		NumericWheelAdapter adapterYear = new NumericWheelAdapter(context, 1900, 2200, "%d年");
		wheelView01.setViewAdapter(adapterYear);
		wheelView01.setCyclic(false);
		wheelView01.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);
		NumericWheelAdapter adapterMonth = new NumericWheelAdapter(context, 1, 12, "%02d月");
		wheelView02.setViewAdapter(adapterMonth);
		wheelView02.setCyclic(true);
		// Calendar.MONTH is already zero-based, so it maps straight to the index of the 1..12
		// month wheel.
		wheelView02.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day wheel starts with the real length of the given month, for example 29 for
		// February 2024, and its index is day - 1.
		final NumericWheelAdapter adapterDay = new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日");
		wheelView03.setViewAdapter(adapterDay);
		wheelView03.setCyclic(true);
		wheelView03.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// Year and month changes also rebuild the day adapter, because the month length depends on
		// both.
		OnWheelChangedListener onYearMonthChanged = new OnWheelChangedListener() {  
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
            	int year = wheelView01.getCurrentItem() + 1900;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				selectime = String.format("%d-%02d-%02d", year, month, day);
        		// Set on day 1, so a 31st does not roll the month over, e.g. January 31 into March.
        		calendar.set(year, month - 1, 1);
        		// Example: moving to February 2024 gives max 29, so the day wheel becomes 01..29.
        		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                wheelView03.setViewAdapter(new NumericWheelAdapter(context, 1, max, "%02d日"));
           }  
        };
        // A day change cannot alter the month length, so it only refreshes selectime.
        OnWheelChangedListener onOtherChanged = new OnWheelChangedListener() {  
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
            	int year = wheelView01.getCurrentItem() + 1900;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				selectime=String.format("%d-%02d-%02d", year, month, day);
           }  
        };
        wheelView01.addChangingListener(onYearMonthChanged);
        wheelView02.addChangingListener(onYearMonthChanged);
        wheelView03.addChangingListener(onOtherChanged);

		cancelText = (TextView) mMenuView.findViewById(R.id.service_cancel);
		// Cancel reports onNegativeButton(null) and closes.
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onNegativeButton(null);
				}
				dismiss();
			}
		});

		confirmText = (TextView) mMenuView.findViewById(R.id.service_confirm);
		confirmText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm rebuilds the date from the wheel indexes rather than relying on
				// selectime, so the value is right even when no wheel was moved.
				int year = wheelView01.getCurrentItem() + 1900;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				StringBuilder s = new StringBuilder();
				s.append(year).append("-").append(month).append("-").append(day);
				DateUtil.formatToDate("yyyy-MM-dd",s.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				selectime=String.format("%d-%02d-%02d", year, month, day);
				try {
					// Both sides are parsed from yyyy-MM-dd strings, so today's time of day drops
					// out and whole days are compared. Picking today passes, while picking
					// yesterday shows a toast and returns with the popup still open.
					if(sdf.parse(selectime).getTime()<sdf.parse(sdf.format(Calendar.getInstance().getTime())).getTime()){
						Toast.makeText(context, R.string.install_birthday_small_time, Toast.LENGTH_SHORT).show();
						return;
					}
					if (callBack != null) {
						callBack.onPositiveButton(selectime);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);
		// Lifting a finger above the top edge of wheel_container, the area of the inflated view
		// outside the wheels, dismisses the popup. Every event is consumed while the popup is
		// showing.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) {
					return false;
				}
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				return true;
			}
		});

		// The popup is not shown directly; showAtLocation, anchored to the bottom centre of the
		// activity window, runs inside the Runnable given to BlurBehind together with the blur_bg
		// view.
		BlurBehind blurBehind = BlurBehind.getInstance();
		blurBehind.execute(context, new Runnable() {
			public void run() {
				WheelPopupWindowUtil.this.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}

	@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
	public void showArea(final PopupCallBack<String> callBack) {
		if (isShowing) {
			return;
		}
		isShowing = true;
		mMenuView = inflater.inflate(R.layout.layout_dialog_city, null);
		// 初始化滚轮视图
		final WheelView wheelView01 = (WheelView) mMenuView.findViewById(R.id.wheelView01_city);
		final WheelView wheelView02 = (WheelView) mMenuView.findViewById(R.id.wheelView02_city);
		final WheelView wheelView03 = (WheelView) mMenuView.findViewById(R.id.wheelView03_city);

		// The selection starts at the first province, city and district each time, matching the
		// wheel positions set below.
		pPosition = 0;
		cPosition = 0;
		aPosition = 0;

		// These flags are false here, so each wheel takes the else branch and starts at item 0;
		// the name-matching loops run only when a flag is true.
		boolean pFlag = false;
		String mCurrentProviceName = null;
		boolean cFlag = false;
		String mCurrentCityName = null;
		boolean aFlag = false;
		String mCurrentDistrictName = null;
		
		pList = new ArrayList<MyListItem>();
		DBManager dbm = new DBManager(context);
		dbm.openDatabase();
		SQLiteDatabase db = dbm.getDatabase();
		Cursor pCursor = db.rawQuery("select * from province", null);
		// moveToFirst followed by moveToPrevious parks the cursor before the first row, so the
		// loop's moveToNext visits every row, the first included. An empty table yields an empty
		// list.
		pCursor.moveToFirst();
		pCursor.moveToPrevious();
		while (pCursor.moveToNext()) {
			String pname;
			String pcode = pCursor.getString(pCursor.getColumnIndex("code"));
			// Column 2 holds the name as GBK-encoded bytes. The code column becomes the item's
			// pcode, which is the key used to query the child table.
			byte[] pstrbuf = pCursor.getBlob(2);
			try {
				pname = new String(pstrbuf, "gbk");
				MyListItem mi = new MyListItem();
				mi.setName(pname);
				mi.setPcode(pcode);
				pList.add(mi);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		pCursor.close();

		ArrayWheelAdapter adapterProvince = new ArrayWheelAdapter(context, pList);
		wheelView01.setViewAdapter(adapterProvince);
		wheelView01.setCyclic(false);
		if (pFlag) {
			for (int i = 0; i < pList.size(); i++) {
				if (mCurrentProviceName.equals(pList.get(i).getName())) {
					wheelView01.setCurrentItem(i);
					break;
				}
			}
		} else {
			wheelView01.setCurrentItem(0);
		}

		cList = new ArrayList<MyListItem>();
		// Cities are loaded for the first province only, so the province table needs at least one
		// row or get(0) throws.
		Cursor cCursor = db.rawQuery("select * from city where pcode=?", new String[] { pList.get(0).getPcode() });
		cCursor.moveToFirst();
		cCursor.moveToPrevious();
		while (cCursor.moveToNext()) {
			String cname;
			String ccode = cCursor.getString(cCursor.getColumnIndex("code"));
			byte[] cstrbuf = cCursor.getBlob(2);
			try {
				cname = new String(cstrbuf, "gbk");
				MyListItem mi = new MyListItem();
				mi.setName(cname);
				mi.setPcode(ccode);
				cList.add(mi);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		cCursor.close();

		ArrayWheelAdapter adapterCity = new ArrayWheelAdapter(context, cList);
		wheelView02.setViewAdapter(adapterCity);
		wheelView02.setCyclic(false);
		if (cFlag) {
			for (int i = 0; i < cList.size(); i++) {
				if (mCurrentCityName.equals(cList.get(i).getName())) {
					wheelView02.setCurrentItem(i);
					break;
				}
			}
		} else {
			wheelView02.setCurrentItem(0);
		}

		aList = new ArrayList<MyListItem>();
		// Districts likewise follow the first city of that province, which needs at least one city
		// row.
		Cursor aCursor = db.rawQuery("select * from district where pcode=?", new String[] { cList.get(0).getPcode() });
		aCursor.moveToFirst();
		aCursor.moveToPrevious();
		while (aCursor.moveToNext()) {
			String aname;
			String acode = aCursor.getString(aCursor.getColumnIndex("code"));
			byte[] astrbuf = aCursor.getBlob(2);
			try {
				aname = new String(astrbuf, "gbk");
				MyListItem mi = new MyListItem();
				mi.setName(aname);
				mi.setPcode(acode);
				aList.add(mi);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		aCursor.close();

		ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter(context, aList);
		wheelView03.setViewAdapter(adapterDistrict);
		wheelView03.setCyclic(false);
		if (aFlag) {
			for (int i = 0; i < aList.size(); i++) {
				if (mCurrentDistrictName.equals(aList.get(i).getName())) {
					wheelView03.setCurrentItem(i);
					break;
				}
			}
		} else {
			wheelView03.setCurrentItem(0);
		}

		// Changing the province reloads the city list for the new row and resets the city wheel to
		// 0, then reloads the districts of that first city. For example, moving to province index
		// 3 queries cities by the code of pList.get(3).
		OnWheelChangedListener onProvinceChanged = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A fresh list is assigned rather than cleared, so the previous adapter keeps its
				// own list reference.
				cList = new ArrayList<MyListItem>();
				String sql = "select * from city where pcode=?";
				// The db captured during setup is queried again on every province change.
				Cursor cCursor = db.rawQuery(sql, new String[] { pList.get(newValue).getPcode() });
				cCursor.moveToFirst();
				cCursor.moveToPrevious();
				while (cCursor.moveToNext()) {
					String cname;
					String ccode = cCursor.getString(cCursor.getColumnIndex("code"));
					byte[] cstrbuf = cCursor.getBlob(2);
					try {
						cname = new String(cstrbuf, "gbk");
						MyListItem mi = new MyListItem();
						mi.setName(cname);
						mi.setPcode(ccode);
						cList.add(mi);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				cCursor.close();

				ArrayWheelAdapter adapterCity = new ArrayWheelAdapter(context, cList);
				wheelView02.setViewAdapter(adapterCity);
				wheelView02.setCurrentItem(0);

				aList = new ArrayList<MyListItem>();
				sql = "select * from district where pcode=?";
				Cursor aCursor = db.rawQuery(sql, new String[] { cList.get(0).getPcode() });
				aCursor.moveToFirst();
				aCursor.moveToPrevious();
				while (aCursor.moveToNext()) {
					String aname;
					String acode = aCursor.getString(aCursor.getColumnIndex("code"));
					byte[] astrbuf = aCursor.getBlob(2);
					try {
						aname = new String(astrbuf, "gbk");
						MyListItem mi = new MyListItem();
						mi.setName(aname);
						mi.setPcode(acode);
						aList.add(mi);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				aCursor.close();

				ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter(context, aList);
				wheelView03.setViewAdapter(adapterDistrict);
				wheelView03.setCurrentItem(0);

				// The fields are updated after both lists are rebuilt, so confirm reads indexes
				// that match the current lists.
				pPosition = newValue;
				cPosition = 0;
				aPosition = 0;
			}
		};

		// A city change only refreshes the districts, keyed by the selected city's code, and
		// resets the district selection to 0.
		OnWheelChangedListener onCityChanged = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aList = new ArrayList<MyListItem>();
				String sql = "select * from district where pcode=?";
				Cursor aCursor = db.rawQuery(sql, new String[] { cList.get(newValue).getPcode() });
				aCursor.moveToFirst();
				aCursor.moveToPrevious();
				while (aCursor.moveToNext()) {
					String aname;
					String acode = aCursor.getString(aCursor.getColumnIndex("code"));
					byte[] astrbuf = aCursor.getBlob(2);
					try {
						aname = new String(astrbuf, "gbk");
						MyListItem mi = new MyListItem();
						mi.setName(aname);
						mi.setPcode(acode);
						aList.add(mi);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				aCursor.close();

				ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter(context, aList);
				wheelView03.setViewAdapter(adapterDistrict);
				wheelView03.setCurrentItem(0);

				cPosition = newValue;
				aPosition = 0;
			}
		};
		
		// A district change has no dependent wheel and only records the index.
		OnWheelChangedListener onAreaChanged = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				aPosition = newValue;
			}
		};
		
		wheelView01.addChangingListener(onProvinceChanged);
		wheelView02.addChangingListener(onCityChanged);
		wheelView03.addChangingListener(onAreaChanged);

		btn_cancel = (TextView) mMenuView.findViewById(R.id.service_city_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onNegativeButton(null);
				}
				dismiss();
			}
		});

		btn_ok = (TextView) mMenuView.findViewById(R.id.service_city_confirm);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callBack != null) {
					String province = "";
					String city = "";
					String district = "";
					// Each name is read only if its index is within its list, otherwise an empty
					// string is passed; a city with no districts gives district = "".
					if (pList != null && pPosition < pList.size()) {
						province = pList.get(pPosition).getName();
					}
					if (cList != null && cPosition < cList.size()) {
						city = cList.get(cPosition).getName();
					}
					if (aList != null && aPosition < aList.size()) {
						district = aList.get(aPosition).getName();
					}
					// The three-argument onPositiveButton is the overload this picker uses;
					// showDate uses the one-argument form.
					callBack.onPositiveButton(province, city, district);
				}
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);
		// Uses the same outside-touch rule as the date picker.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) {
					return false;
				}
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				return true;
			}
		});

		BlurBehind blurBehind = BlurBehind.getInstance();
		blurBehind.execute(context, new Runnable() {
			public void run() {
				WheelPopupWindowUtil.this.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}

	/**
	 * Clears isShowing first so that a later show call is accepted. It fades out blur_bg and hides
	 * it with GONE when the animation ends, then dismisses the window. If loading or starting the
	 * animation throws, the window is still dismissed.
	 */
	public void dismiss() {
		isShowing = false;
		try {
			Animation animationA = AnimationUtils.loadAnimation(mMenuView.getContext(), R.anim.window_alpha_out);
			animationA.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					context.findViewById(R.id.blur_bg).setVisibility(View.GONE);
				}
			});
			context.findViewById(R.id.blur_bg).startAnimation(animationA);
		} catch (Exception e) {
			super.dismiss();
		}
		super.dismiss();
	}

	/**
	 * Callback whose methods have empty default bodies, so callers override only the overloads
	 * they need. This class calls onNegativeButton(null) on cancel, onPositiveButton(T) for dates
	 * and onPositiveButton(T, T, T) for areas.
	 */
	public static class PopupCallBack<T> {
		public void onNegativeButton(Object info) {
		};
		public void onPositiveButton(T info) {
		};
		public void onPositiveButton(T province, T city) {
		};
		public void onPositiveButton(T province, T city, T area) {
		};
		public void onButton(Object info, int index) {
		};
	}
	
	/**
	 * Treats null, the empty string and strings made only of spaces, tabs, carriage returns and
	 * line feeds as empty. " \t\n" is empty; " a" is not, because the loop stops at 'a'.
	 */
	public static boolean isEmpty(String tar) {
		boolean rst = true;
		if (tar == null || "".equals(tar)) {
			return rst;
		}
		for (int i = 0; i < tar.length(); i++) {
			char ch = tar.charAt(i);
			if (!(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')) {
				rst = false;
				break;
			}
		}
		return rst;
	}
}

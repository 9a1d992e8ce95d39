/*
 * Scales views for the current screen against a 360 by 640 dp design. getMinScale takes the
 * smaller of the width and height ratios, and findLayoutViewById multiplies a view's text size,
 * fixed width and height, and margins by that ratio. The other methods read screen metrics, and
 * timeFormat pads small numbers to two digits.
 */
package syretro.delan.app.com.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextSizeUtil {
	
	public static View findLayoutViewById(int id, Activity activity) {
		// Searches the whole window, starting from its decor view.
		return findLayoutViewById(id, activity.getWindow().getDecorView());
	}
	
	/**
	 * 获取屏幕的宽度，单位px
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕宽px
	 */
	public static int getmWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mWidth = dm.widthPixels;
		return mWidth;
	}

	/**
	 * 获取屏幕的高度，单位px
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕高px
	 */
	public static int getmHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mHeight = dm.heightPixels;
		return mHeight;
	}

	/**
	 * 获取屏幕的密度
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕密度
	 */
	public static float getmDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float mDensity = dm.density;
		return mDensity;
	}
	
	public static float getmXDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Divides by 160, the baseline dpi, so an xdpi of 480 gives 3.0. xdpi, ydpi and density
		// are logged as well.
		float mDensity = dm.xdpi/160.0f;
		Log.i("hw", dm.xdpi+","+dm.ydpi+","+dm.density);
		return mDensity;
	}
	
	public static float getmYDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float mDensity = dm.ydpi/160.0f;
		return mDensity;
	}

	public static float getMinScale(Context context) {
		// For example, 1080 by 2340 px at density 2.75 gives 1080/990 = 1.09 and 2340/1760 = 1.33,
		// so the minimum is 1.09; getMaxScale would return 1.33.
		float scaleWidth = getmWidth(context)
				/ (360 * getmDensity(context));
		float scaleHeight = getmHeight(context)
				/ (640 * getmDensity(context));
		float scale = Math.min(scaleWidth, scaleHeight);
		return scale;
	}

	public static float getMaxScale(Context context) {
		float scaleWidth = getmWidth(context)
				/ (360 * getmDensity(context));
		float scaleHeight = getmHeight(context)
				/ (640 * getmDensity(context));
		float scale = Math.max(scaleWidth, scaleHeight);
		return scale;
	}

	/**
	 * 根据不同布局来重定义字体、View的高、View的宽、margin属性
	 * @param id
	 * @param prentView
	 */
	public static View findLayoutViewById(int id, View prentView) {
		Context context = prentView.getContext();
		float scale = TextSizeUtil.getMinScale(context);

		// The view must exist under prentView and have layout params, or the calls below throw
		// NullPointerException. Calling this twice on the same view applies the scale twice.
		View view = prentView.findViewById(id);

		// getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to keep density
		// from being applied again. At 1.09, 14 px becomes about 15.3 px.
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					((TextView) view).getTextSize() * scale);
		}else if (view instanceof Button) {
			((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					((Button) view).getTextSize() * scale);
		}

		ViewGroup.LayoutParams ll =view.getLayoutParams();
		// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and stay as
		// they are.
		if (ll.height>0) {
			ll.height =(int) (ll.height*scale);
		}
		if (ll.width>0) {
			ll.width = (int) (ll.width*scale);
		}
		view.setLayoutParams(ll);

		// Margins are scaled only for these three layout param types; views with any other type
		// keep their margins.
		if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			TextSizeUtil.setMargin(view, 1, context);
		} else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			TextSizeUtil.setMargin(view, 0, context);
		} else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			TextSizeUtil.setMargin(view, 2, context);
		}

		return view;
	}

	/**
	 * 按缩放比例调整view的margin
	 * @param view
	 * @param i
	 * @param context
	 */
	private static void setMargin(View view, int i, Context context) {
		ViewGroup.MarginLayoutParams pra = null;
		
		// Callers here pass only 0, 1 or 2; any other value leaves pra null.
		switch (i) {
		case 0:
			pra = (android.widget.LinearLayout.LayoutParams) view
					.getLayoutParams();
			break;
		case 1:
			pra = (android.widget.RelativeLayout.LayoutParams) view
					.getLayoutParams();
			break;
		case 2:
			pra = (android.widget.FrameLayout.LayoutParams) view
					.getLayoutParams();
			break;
		default:
			break;
		}
		// Each margin is multiplied by a freshly computed getMinScale and truncated, so 10 px at
		// 1.09 stays 10.
		pra.setMargins((int) (pra.leftMargin * TextSizeUtil
				.getMinScale(context)), (int) (pra.topMargin * TextSizeUtil
				.getMinScale(context)),
				(int) (pra.rightMargin * TextSizeUtil.getMinScale(context)),
				(int) (pra.bottomMargin * TextSizeUtil.getMinScale(context)));
		view.setLayoutParams(pra);

	}
	
	/**
	 * 时间格式装换
	 * @param temp 要装换的时间
	 * @return
	 */
	public static String timeFormat(int temp){
		String tempStr=null;
		// Values 0 to 9 get a leading zero, so 7 gives "07"; all others, negatives included, are
		// printed as is.
		if(temp<10&&temp>=0){
			tempStr="0"+temp;
		}else{
			tempStr=String.valueOf(temp);
		}
		return tempStr;
	}
}

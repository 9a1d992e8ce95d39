package syretro.delan.app.com.error;

import android.content.Context;
import android.widget.Toast;

import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.bean.ErrorCode;
import syretro.delan.app.com.config.Common;

/**
 * 消息提示
 */
public class ToastErrorCode {
	
	/**
	 * 消息提示
	 * @param context 上下文
	 * @param str 提示的文字
	 */
	public static void showToast(Context context, String str) {
		// Delegates to ToastUtil; the int overload below builds its Toast directly.
		ToastUtil.showShort(context, str);
	}
	/**
	 * 消息提示
	 * @param context  上下文
	 * @param id 提示的资源id
	 */
	public static void showToast(Context context, int id) {
		Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 根据错误码提示提示信息
	 * @param context 上下文
	 * @param id 错误码
	 */
	public static void showErrorPrompt(Context context, int id) {
		
		String result=null;
		// -1 gets a fixed network-disconnect text and skips the table lookup.
		if(id == -1) {
			//网络异常
			result="网络异常断开";
		}else {
			
			//获取提示信息
			result=getCodeInfo(id);
			// getCodeInfo returns "" when nothing matches, so null only comes from an entry whose
			// text is null.
			if(result==null){
				result="";
			}
		}
		ToastUtil.showShort(context, result);
	}

	/**
	 * Codes are matched as decimal strings, e.g. 1002 against "1002"; the first match wins.
	 */
	private static String getCodeInfo(int code) {
		String errCode=code+"";
		String name="";
		for(ErrorCode.ErrorInfo error:Common.errors.getError()){
			if (error.getCode().equals(errCode)){
				name=error.getText();
				return name;
			}
		}
		return name;
	}
	
}

/*
 * Saves and reads the login user name and password as strings in a private SharedPreferences file
 * named after the app's package. The getters return an empty string when nothing has been saved.
 */
package syretro.delan.app.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局静态类
 */
public class GlobalStatic {

	public static void savaLoginUserConfig(Context c, String username,
			String pwd) {
		SharedPreferences settings = c.getSharedPreferences(
				c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("LoginUserName", username);
		edit.putString("LoginPassword", pwd);
		// commit writes to disk synchronously and returns whether it succeeded; the result is
		// ignored here.
		edit.commit();
	}
	
	public static void savaLoginUserName(Context c, String username) {
		SharedPreferences settings = c.getSharedPreferences(
				c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		// Only the name key is written, so a previously saved password stays.
		edit.putString("LoginUserName", username);
		edit.commit();
	}

	public static String getLoginUser(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return settings.getString("LoginUserName", "");
	}

	public static String getLoginPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return settings.getString("LoginPassword", "");
	}
}

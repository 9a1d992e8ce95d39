/*
 * Logs each uncaught exception with the last user name passed to setUserName, then forwards it to
 * whichever default handler existed when setUp ran. It receives nothing until setUp is called.
 */
package syretro.delan.app.com.utils;

import android.util.Log;

/**
 * 未捕获异常时记录当前用户名, 再交给系统原来的处理
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String userName = "";

    public void setUp() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CustomCrashHandler", "crash, user " + userName, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

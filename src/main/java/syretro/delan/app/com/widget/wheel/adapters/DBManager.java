/*
 * Opens the region database, first copying city.db from the assets into the app's database folder
 * when no file is there yet. The opened connection sits in a static field shared by every instance
 * and is opened again only when it is null or closed. openDatabase must run before getDatabase,
 * which otherwise, or after a failed copy, returns null.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库：首次打开时把 assets 中的 city.db 复制到应用的数据库目录，然后打开。
 * 打开的数据库在进程内共享并保持打开，滚轮的监听器在弹窗显示之后仍会查询它。
 */
public class DBManager {

    private static final String TAG = "DBManager";
    private static final String DB_NAME = "city.db";

    // 进程内共用的连接
    private static SQLiteDatabase sharedDatabase;

    private final Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        // Prefers the application context and falls back to the given one when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 打开数据库（必要时先从 assets 复制）
     */
    public void openDatabase() {
        // Locking on the class stops two instances on different threads from both copying or
        // opening the file.
        synchronized (DBManager.class) {
            if (sharedDatabase == null || !sharedDatabase.isOpen()) {
                File file = context.getDatabasePath(DB_NAME);
                try {
                    // An existing file is opened as it is; the asset is copied only when the file
                    // is absent.
                    if (!file.exists()) {
                        copyFromAssets(file);
                    }
                    sharedDatabase = SQLiteDatabase.openDatabase(file.getPath(), null,
                            SQLiteDatabase.OPEN_READWRITE);
                } catch (IOException e) {
                    Log.e(TAG, "cannot copy " + DB_NAME, e);
                    sharedDatabase = null;
                }
            }
            // Each instance takes the current shared connection, even one opened by another
            // instance.
            database = sharedDatabase;
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // 先写到临时文件再改名，复制中断时不会留下半个数据库
    private void copyFromAssets(File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The copy goes to a sibling file ending in .tmp, which is renamed to the target once
        // complete.
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = context.getAssets().open(DB_NAME);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // If the rename fails, the temporary file is deleted and an IOException is thrown for
        // openDatabase to log.
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot rename " + tmp + " to " + target);
        }
    }
}

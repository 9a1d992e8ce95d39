/*
 * Downloads a URL into a plugin folder on external storage, naming the file after the URL's last
 * path segment, and reports progress to a Handler with the DOWNLOAD_* codes. Byte counts go into
 * downloadSize and the static loading_size and fileSize, which other code can read during the
 * download. close() releases the connection and streams kept in fields.
 */
package syretro.delan.app.com.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载工具
 *
 */
public class LoadingUtile {
	// apk保存到SD卡中的名字
	public static final String loadingFile = "thtf_apk";
	// 下载准备
	public static final int DOWNLOAD_PREPARE = 0;
	// 下载中
	public static final int DOWNLOAD_WORK = 1;
	// 下载完毕
	public static final int DOWNLOAD_OK = 2;
	// 下载失败
	public static final int DOWNLOAD_ERROR = 3;
	
	/**
	 * 已下载文件大小
	 */
	public static int  loading_size = 0;
	
	/**
	 * Set from Content-Length, which is -1 when the server sends no length. Because it is static,
	 * the latest download overwrites it.
	 */
	public static int  fileSize = 0;
	
	public  static String FILEPATH = null;

	/**
	 * downLoadFile does not reset this, so a second call on the same instance keeps adding to the
	 * earlier total.
	 */
	public  int downloadSize = 0;

	private Context context;

	private Handler handler;

	private File file;

	private InputStream is;

	private FileOutputStream fos;

	private HttpURLConnection conn;

	public LoadingUtile(Context c) {
		this.context = c;
	}

	public LoadingUtile(Context c, Handler mHandler) {
		this.context = c;
		this.handler = mHandler;
	}

	public File downLoadFile(String httpUrl) {
		String[] str = httpUrl.split("/");
		String fileName = str[str.length - 1];
		File tmpFile = new File(Environment.getExternalStorageDirectory()+"/sdcard/ixralin/plugin/");

		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		file = new File(Environment.getExternalStorageDirectory()+"/"+"sdcard/ixralin/plugin/"+fileName);

		try {
			URL url = new URL(httpUrl);// 发起请求
			try {
				conn = (HttpURLConnection)url.openConnection();
				if (file.exists()) {
					// An existing file whose length equals Content-Length is returned without
					// downloading, signalled with DOWNLOAD_PREPARE rather than DOWNLOAD_OK.
					if (file.length() == conn.getContentLength()) {
						sendMessage(DOWNLOAD_PREPARE);
						return file;
					} else {
						file.delete();
						file = new File(Environment.getExternalStorageDirectory()+"/"+"sdcard/ixralin/plugin/"+fileName);
					}
				}
				/*
				 * 管理输入输出的流
				 */
				is = conn.getInputStream();
				fos = new FileOutputStream(file);

				conn.connect();
				fileSize = conn.getContentLength();
				// A status of 400 or above only shows a toast; no DOWNLOAD_* message is sent.
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					if (is != null) {
						int len = 0;
						byte[] bytes = new byte[1024];// 存放写入的字节
						while ((len = is.read(bytes)) != -1) {// 读入字节

							fos.write(bytes, 0, len);
							downloadSize += len;
							loading_size = downloadSize;
							// One DOWNLOAD_WORK message goes out per chunk of up to 1024 bytes, so
							// a 1 MB file sends about 1024 of them.
							sendMessage(DOWNLOAD_WORK);
						}
						sendMessage(DOWNLOAD_OK);
					} else {
						sendMessage(DOWNLOAD_ERROR);
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}

			} catch (Exception e) {
				sendMessage(DOWNLOAD_ERROR);
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}

	public void close() {
		try {
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * send message to Handler deal with
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		Message ms = new Message();
		ms.what = what;
		// Needs the handler from the two-argument constructor; with the one-argument constructor
		// handler is null and this throws NullPointerException.
		handler.sendMessage(ms);
	}


}

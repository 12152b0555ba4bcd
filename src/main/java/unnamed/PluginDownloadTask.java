/*
 * Downloads SERVER + /plugin/plugin.apk into a .tmp file next to the target, then renames it onto
 * SdkUtils.getPluginApk, so the plugin path appears only once the copy has finished. A reply other
 * than 200 is logged and nothing is written. Any exception is logged and the .tmp file is deleted.
 * The connection is disconnected in the finally block whenever it was opened.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器下载插件apk到startGalroTroPlugin加载的位置
 *
 */
final class PluginDownloadTask implements Runnable {

	private final Context context;

	PluginDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		File apk = SdkUtils.getPluginApk(context);
		File temp = new File(apk.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SdkUtils.SERVER + "/plugin/plugin.apk").openConnection();
			connection.setConnectTimeout(3000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("sdk", "plugin download failed: " + connection.getResponseCode());
				return;
			}
			apk.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			SdkUtils.copy(in, out);
			out.close();
			in.close();
			temp.renameTo(apk);
		} catch (Exception e) {
			Log.d("sdk", "plugin download failed: " + e);
			temp.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}

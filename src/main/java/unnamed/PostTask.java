/*
 * Sends one POST to the given URL with the SDK headers and the game id, using the file as the body
 * when one is given and an empty body otherwise. It blocks until getResponseCode returns, then
 * only logs the code, as it only logs any exception; nothing is retried. setDoOutput must come
 * before getOutputStream, and the connection is disconnected in the finally block once it was
 * opened.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器发送数据的任务，在后台线程运行
 *
 */
final class PostTask implements Runnable {

	private final String url;
	private final int gameId;
	private final File file;

	PostTask(String url, int gameId, File file) {
		this.url = url;
		this.gameId = gameId;
		this.file = file;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.addRequestProperty("X-Tuoluo-App", "android-sdk");
			connection.addRequestProperty("X-Tuoluo-Version", "2.0.0");
			connection.addRequestProperty("X-Tuoluo-Gameid", "" + gameId);
			connection.addRequestProperty("X-Tuoluo-Token", "");
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(3000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			if (file != null) {
				InputStream in = new FileInputStream(file);
				SdkUtils.copy(in, out);
				in.close();
			}
			out.close();
			Log.d("sdk", "post " + url + " : " + connection.getResponseCode());
		} catch (Exception e) {
			Log.d("sdk", "post failed " + url + " : " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}

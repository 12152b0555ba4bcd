/*
 * Static helpers for the SDK: preference reads and writes, network checks, encoder color-format
 * lookup, AES decryption keyed by the package name's MD5, background HTTP posts to SERVER, and
 * checks for the plugin apk and device support.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.galrotro.core.GalroTroHelper;

import com.galvito.recordsdk.GalroTroFloatView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK的工具方法
 *
 */
public final class SdkUtils {

	/** 服务器地址 */
	static final String SERVER = "http://sdk.vendor.example";

	private SdkUtils() {
	}

	public static int getResId(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource of that type and name exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the new value is stored before this returns.
		editor.commit();
	}

	/** 是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 只在WiFi下上传 */
	public static boolean isUploadEnabled(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A connected mobile network still gives false; only WiFi allows upload.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** 设备的video/avc编码器支持的颜色格式 */
	public static int getSupportColor() {
		// Takes the first encoder, in codec-list order, that handles video/avc and lists
		// semi-planar or planar YUV420, returning whichever of the two it lists first; if none
		// does, semi-planar is returned.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase("video/avc")) {
					for (int format : info.getCapabilitiesForType(type).colorFormats) {
						if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
								|| format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
							return format;
						}
					}
				}
			}
		}
		return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	}

	/** 白名单的密钥：包名的MD5 */
	public static byte[] getDecryptKey(Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// An MD5 digest is 16 bytes, so decrypt uses this as an AES-128 key.
		return MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
	}

	/** 解密AES加密的Base64文本 */
	public static String decrypt(byte[] key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// The text is Base64-decoded before decryption, and the plain bytes are read as UTF-8.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * 在后台线程向服务器发送数据
	 *
	 * @param keyValues 参数名和值交替
	 */
	public static void post(String path, int gameId, File file, String... keyValues) {
		StringBuilder query = new StringBuilder();
		try {
			// Keys and values alternate, and an unpaired last key is dropped:
			// "game_id","7","duration","5000" gives ?game_id=7&duration=5000. Only values are
			// URL-encoded, and a null value becomes the text null.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// Each call starts its own thread and returns at once, with no result for the caller.
		new Thread(new PostTask(SERVER + path + query, gameId, file)).start();
	}

	/** 复制数据流，不关闭流 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KB blocks until the stream reports its end with -1.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/** 插件apk的位置：应用的私有目录，其他应用不能替换 */
	public static File getPluginApk(Context context) {
		return new File(context.getFilesDir().getPath() + "/galrotro.plugin/"
				+ context.getPackageName() + "/plugin.apk");
	}

	/** 白名单返回不支持时为false；没有插件时显示更新对话框 */
	public static boolean checkDeviceSupport(Activity activity, int gameId, Handler handler) {
		// A missing plugin only posts the update message; the result still comes from the support
		// answer alone.
		if (!getPluginApk(activity).exists()) {
			handler.sendEmptyMessage(GalroTroFloatView.MSG_SHOW_UPDATE);
		}
		// Only an answer of 1 gives false; any other value counts as supported.
		return GalroTroHelper.isSupport() != 1;
	}

	/** MIUI的版本名，其他系统返回null */
	public static String getRomVersion() {
		try {
			// SystemProperties is hidden from apps, so it is reached through reflection; an empty
			// value or any failure gives null.
			String name = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
					.invoke(null, "ro.miui.ui.version.name");
			return name == null || name.length() == 0 ? null : name;
		} catch (Exception e) {
			return null;
		}
	}

}

/*
 * Asks a remote whitelist service whether this device model and Android release support recording,
 * then passes the result to the support listener and the recording SDK. The response body is read
 * whole, decrypted with a key from SdkUtils, and parsed as JSON for status and optional fps and
 * rate. Status 0, 1 and 2 map to the unknown, unsupported and supported callbacks; any other value
 * gives no device callback. After each attempted request the SDK receives the status and the video
 * settings.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import cn.galrotro.core.GalroTroSupportListener;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

final class SupportCheckTask implements Runnable {

    private final Context context;
    private final GalroTroSupportListener listener;
    private final int gameId;

    SupportCheckTask(RecorderImpl owner, Context context, GalroTroSupportListener listener, int gameId) {
        this.context = context;
        this.listener = listener;
        this.gameId = gameId;
    }

    @Override
    public final void run() {
        if (SdkUtils.isNetworkAvailable(context)) {
            // These defaults stay in place when the request or parsing fails; -1 matches no status
            // callback.
            int status = -1;
            int fps = 30;
            long rate = 2000000;
            HttpURLConnection connection = null;
            try {
                // 请求白名单列表
                String url = "http://sdk.vendor.example/lists/query/";

                // 模型和版本号
                String param = "?model=" + URLEncoder.encode(android.os.Build.MODEL, "utf-8") + "&version=" + android.os.Build.VERSION.RELEASE;
                String urlStr = url + param;

                URL requestUrl = new URL(urlStr);
                connection = (HttpURLConnection) requestUrl.openConnection();

                // 设置平台
                connection.addRequestProperty("X-Tuoluo-App", "android-sdk");
                // 设置sdk的版本号
                connection.addRequestProperty("X-Tuoluo-Version", "2.0.0");
                // 设置游戏id
                connection.addRequestProperty("X-Tuoluo-Gameid", "" + gameId);
                // 设置token
                connection.addRequestProperty("X-Tuoluo-Token", "");

                connection.setRequestMethod("GET");
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // 请求
                connection.connect();

                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                ByteArrayBuffer baf = new ByteArrayBuffer(50);

                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                // ISO-8859-1 maps each byte to one char, so the decrypt step receives the response
                // bytes unchanged.
                String json = new String(baf.toByteArray(), "ISO-8859-1");

                String data = SdkUtils.decrypt(SdkUtils.getDecryptKey(context), json);
                JSONObject obj = new JSONObject(data);

                Log.d("sdk", "obj is: " + obj.toString());
                status = obj.getInt("status");
                // fps and rate are read as a pair. If fps is present but rate is missing, the read
                // throws after status is set, so the catch reports failure and the finally still
                // reports that status.
                if (!obj.isNull("fps")) {
                    fps = obj.getInt("fps");
                    rate = obj.getLong("rate");
                }

                bis.close();

            } catch (Exception e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.onCheckFaild("网络连接失败！请检查网络是否正常");

                }
            } finally {
                // Runs after both success and failure, so the SDK is configured either way, with
                // 30 fps and 2000000 rate when nothing was read.
                if (connection != null) {
                    connection.disconnect();
                }

                Log.d("sdk", "status: " + status);
                if (status == 0) {
                    listener.onUnKnownDevice();
                } else if (status == 1) {
                    listener.onNonSupportDevice();
                } else if (status == 2) {
                    listener.onSupportDevice();
                }

                YmtxRecordSDK.setWhiteListStatus(status, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);

                YmtxRecordSDK.setVideoProperty(fps, rate);
            }
        } else {
            // Offline, onCheckFaild is the only effect; the SDK's status and video settings are
            // left as they were.
            if (listener != null) {
                listener.onCheckFaild("网络连接错误！请检查网络是否正常");
            }
        }
    }
}

/*
 * Runs the same whitelist check as the listener-based support check, but reports to a Unity game
 * object through UnityPlayer.UnitySendMessage. The result is named by the method to call:
 * onCheckFaild, onUnKnownDevice, onNonSupportDevice or onSupportDevice. The device model and
 * release go out as query parameters, and the decrypted JSON supplies status and optional fps and
 * rate. After each attempted request the recording SDK receives the status and the video settings.
 * Each Unity call catches NoClassDefFoundError, so the task still finishes when the Unity player
 * classes are absent.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

final class UnitySupportCheckTask implements Runnable {

    private final Context context;
    private final String unityObject;
    private final int gameId;

    UnitySupportCheckTask(RecorderImpl owner, Context context, String unityObject, int gameId) {
        this.context = context;
        this.unityObject = unityObject;
        this.gameId = gameId;
    }

    @Override
    public final void run() {
        if (SdkUtils.isNetworkAvailable(context)) {
            // Defaults are kept on failure, and status -1 sends no device message.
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

                Log.d("sdk", "unity obj is: " + obj.toString());
                status = obj.getInt("status");
                // fps and rate are read as a pair; a present fps with no rate throws after status
                // is already set.
                if (!obj.isNull("fps")) {
                    fps = obj.getInt("fps");
                    rate = obj.getLong("rate");
                }

                bis.close();

            } catch (Exception e) {
                // The failure message is sent before the finally block, so when status was read
                // before the throw, a device message follows as well.
                e.printStackTrace();

                // Without the Unity runtime this failure message is dropped silently, while the
                // device messages below log the missed call.
                try {
                    UnityPlayer.UnitySendMessage(unityObject, "onCheckFaild", "网络连接失败！请检查网络是否正常");
                } catch (NoClassDefFoundError error) {

                }

            } finally {
                // Runs after both success and failure, so the SDK gets 30 fps and 2000000 rate
                // when nothing was read.
                if (connection != null) {
                    connection.disconnect();
                }

                Log.d("sdk", "unity status: " + status);
                if (status == 0) {

                    try {
                        UnityPlayer.UnitySendMessage(unityObject, "onUnKnownDevice", "");
                    } catch (NoClassDefFoundError error) {
                        Log.d("sdk", "galrotro : unity call faied!!!");
                    }
                } else if (status == 1) {

                    try {

                        UnityPlayer.UnitySendMessage(unityObject, "onNonSupportDevice", "");
                    } catch (NoClassDefFoundError error) {
                        Log.d("sdk", "galrotro : unity call faied!!!");
                    }
                } else if (status == 2) {

                    try {

                        UnityPlayer.UnitySendMessage(unityObject, "onSupportDevice", "");
                    } catch (NoClassDefFoundError error) {
                        Log.d("sdk", "galrotro : unity call faied!!!");
                    }
                }

                // Status -1 also reaches the SDK here, together with the model and release that
                // were sent in the query.
                YmtxRecordSDK.setWhiteListStatus(status, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);

                YmtxRecordSDK.setVideoProperty(fps, rate);
            }
        } else {
            // Offline, the failure message is the only effect; the SDK's status and video settings
            // stay as they were.
            try {
                UnityPlayer.UnitySendMessage(unityObject, "onCheckFaild", "网络连接失败！请检查网络是否正常");
            } catch (NoClassDefFoundError error) {

            }
        }
    }
}

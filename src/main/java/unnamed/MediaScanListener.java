/*
 * Receives the media scanner's completion callback, logs the scanned path and URI, and passes the
 * path with a 100L argument to GalroTroHelper.palyGalroTroVideo.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import cn.galrotro.core.GalroTroHelper;

/**
 * 媒体库检索监听器
 * 
 * 
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		Log.d("GalroTro", "galrotro : onScanCompleted : " + path + " , " + uri);

		GalroTroHelper.palyGalroTroVideo(path, 100L);
	}

}

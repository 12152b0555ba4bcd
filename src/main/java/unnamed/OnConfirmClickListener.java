/*
 * The confirm listener of the update dialog. It takes the current activity from the task's float
 * view, shows the update_loading toast, and starts PluginDownloadTask on a new thread, which keeps
 * the network work off the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 更新对话框的确认按钮：在后台下载插件
 *
 */
final class OnConfirmClickListener implements DialogInterface.OnClickListener {

	private final UpdateDialogTask task;

	OnConfirmClickListener(UpdateDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = GalroTroFloatView.getActivity(UpdateDialogTask.getView(task));
		Toast.makeText(activity, SdkUtils.getResId(activity, "string", "update_loading"), Toast.LENGTH_SHORT).show();
		new Thread(new PluginDownloadTask(activity)).start();
	}

}

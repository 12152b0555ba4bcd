/*
 * Builds and shows an alert dialog on the float view's current activity, with its title and button
 * text looked up by name through SdkUtils.getResId. The confirm listener receives this task
 * itself.
 */
package unnamed;

import android.app.AlertDialog;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 更新对话框显示任务
 *
 */
public final class UpdateDialogTask implements Runnable {

	private GalroTroFloatView view;

	public UpdateDialogTask(GalroTroFloatView view) {
		this.view = view;
	}

	/**
	 * Static accessor that gives code holding only the task, such as the confirm listener, a way
	 * to reach the view.
	 */
	static GalroTroFloatView getView(UpdateDialogTask task) {
		return task.view;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(GalroTroFloatView.getActivity(view))
		.setTitle(SdkUtils.getResId(GalroTroFloatView.getActivity(view), "string", "upate_dialog_title"))
		.setPositiveButton(SdkUtils.getResId(GalroTroFloatView.getActivity(view), "string", "dialog_confirm"), new OnConfirmClickListener(this))
		.setNegativeButton(SdkUtils.getResId(GalroTroFloatView.getActivity(view), "string", "crop_cancel"), new OnCancelClickListener()).show();
	}

}

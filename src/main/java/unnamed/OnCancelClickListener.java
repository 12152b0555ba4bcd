/*
 * The cancel listener of the update dialog; it only dismisses the dialog and downloads nothing.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 更新对话框的取消按钮
 *
 */
final class OnCancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

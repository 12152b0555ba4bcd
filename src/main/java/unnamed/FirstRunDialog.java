/*
 * A dialog with a settings button that opens the system's app permission editor through the action
 * and component named below, then dismisses itself.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * MIUI首次运行时提示开启悬浮窗权限
 *
 */
public final class FirstRunDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;

	public FirstRunDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setContentView(SdkUtils.getResId(activity, "layout", "dialog_miui"));
		findViewById(SdkUtils.getResId(activity, "id", "btn_settings")).setOnClickListener(this);
	}

	/** 打开MIUI的应用权限设置 */
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		// extra_pkgname names the host app, so the editor opens on the game's own permissions.
		intent.putExtra("extra_pkgname", activity.getPackageName());
		activity.startActivity(intent);
		dismiss();
	}

}

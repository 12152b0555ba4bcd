package unnamed;

import cn.galrotro.core.GalroTroHelper;

/**
 * 检查Unity机型支持的任务
 *
 */
public final class RecordPathTask implements Runnable {

	private final String path;

	public RecordPathTask(String path) {
		this.path = path;
	}

	@Override
	public final void run() {
		if (GalroTroHelper.galroTroManager != null) {
			if (GalroTroHelper.mContext == null) {
				throw new RuntimeException("GalroTro : Context must not be null. Please call init.");
			}

			GalroTroHelper.galroTroManager.checkUnitySupport(GalroTroHelper.mContext, GalroTroHelper.gameId, path);

		}
	}

}

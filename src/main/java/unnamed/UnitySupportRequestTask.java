/*
 * Asks the shared manager to check Unity support with the shared context and game id; it does
 * nothing before the manager exists, and throws if the manager exists but the context was never
 * set.
 */
package unnamed;

import cn.galrotro.core.GalroTroHelper;

/**
 * 检查Unity机型支持的任务
 *
 */
public final class UnitySupportRequestTask implements Runnable {

	private final String unityObject;

	public UnitySupportRequestTask(String unityObject) {
		this.unityObject = unityObject;
	}

	@Override
	public final void run() {
		if (GalroTroHelper.galroTroManager != null) {
			if (GalroTroHelper.mContext == null) {
				throw new RuntimeException("GalroTro : Context must not be null. Please call init.");
			}

			GalroTroHelper.galroTroManager.checkUnitySupport(GalroTroHelper.mContext, GalroTroHelper.gameId, unityObject);

		}
	}

}

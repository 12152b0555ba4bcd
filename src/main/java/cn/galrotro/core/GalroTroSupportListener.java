/*
 * Callbacks through which the device whitelist check reports its outcome.
 */
package cn.galrotro.core;

public interface GalroTroSupportListener {
	public void onCheckFaild(String message);
	public void onUnKnownDevice();
	public void onNonSupportDevice();
	public void onSupportDevice();
}

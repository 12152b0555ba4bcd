/*
 * Callbacks a recorder reports through, installed via GalroTroHelper.Recorder on the shared
 * manager.
 */
package cn.galrotro.core;

public interface GalroTroRecordListener {
	public void onStartRecording();
	public void onSuccessRecording(String videoPath);
	public void onStopRecording(int duration);
	public void onFailedRecording();
	
	public void onRecordTimeUpdate(long time);
}

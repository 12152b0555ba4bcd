import android.app.Activity;
import android.os.Bundle;

import cn.galrotro.core.GalroTroHelper;
import cn.galrotro.core.GalroTroRecordListener;

import com.galvito.recordsdk.GalroTroFloatView;

/** A game's Activity that integrates the SDK as a game would. */
public class ExampleGameActivity extends Activity {

	static final int GAME_ID = 10001;

	private GalroTroFloatView floatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalroTroHelper.initialize(this, GAME_ID);
		GalroTroHelper.Recorder.setOnGalrotroRecordListener(new GameRecordListener());

		// The floating bubble: no crop screen, bubble shown.
		floatView = new GalroTroFloatView(this);
		floatView.initRecordView(GAME_ID, false, true);
	}

	/** The game's own record button: starts, or stops and opens the recording. */
	public String onRecordButton() {
		if (!GalroTroHelper.isRecording()) {
			GalroTroHelper.startRecording();
			return null;
		}
		return GalroTroHelper.stopRecordingAndAutoPlay();
	}
}

/** What the game hears from the SDK. */
class GameRecordListener implements GalroTroRecordListener {

	public void onStartRecording() {
		System.out.println("game: recording started");
	}

	public void onSuccessRecording(String videoPath) {
		System.out.println("game: recording saved to " + videoPath);
	}

	public void onStopRecording(int duration) {
		System.out.println("game: recording stopped after " + duration);
	}

	public void onFailedRecording() {
		System.out.println("game: recording failed");
	}

	public void onRecordTimeUpdate(long time) {
		System.out.println("game: recording for " + time + " ms");
	}
}

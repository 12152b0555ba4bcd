/*
 * Collects the whitelist callbacks as short strings, one per call, so a test can poll for the
 * first answer.
 */
package host;

import cn.galrotro.core.GalroTroSupportListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps what the whitelist check answered, in order. */
public final class SupportAnswers implements GalroTroSupportListener {

	/**
	 * Synchronized so a test can read the list while callbacks add to it.
	 */
	public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

	public void onCheckFaild(String message) {
		list.add("failed " + message);
	}

	public void onUnKnownDevice() {
		list.add("unknown");
	}

	public void onNonSupportDevice() {
		list.add("nonSupport");
	}

	public void onSupportDevice() {
		list.add("support");
	}
}

package cn.galrotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalroTroHelperTest {

	private Activity activity;

	@Before
	public void setUp() {
		Host.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalroTroHelper.initialize(activity, 10001);
	}

	@Test
	public void initializeCreatesTheManager() {
		assertNotNull(GalroTroHelper.galroTroManager);
	}

	@Test
	public void startAndStop() throws Exception {
		GalroTroHelper.startRecording();
		assertTrue(GalroTroHelper.isRecording());
		System.out.println(shadowOf(activity.getApplication()).getNextStartedActivity());
		Thread.sleep(1200);
		String path = GalroTroHelper.stopRecording();
		System.out.println(path);
		assertNotNull(path);
	}
}

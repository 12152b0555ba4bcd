/*
 * Robolectric tests for the capture activity: it asks for screen-capture permission when it
 * starts, finishes when that is refused, and finishes on the local broadcast sent by
 * RecordSession.stop.
 */
package cn.galrotro.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.galrotro.core.GalroTroHelper;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.RecordSession;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderActivityTest {

	private ActivityController<ScreenRecorderActivity> controller;

	@Before
	public void setUp() {
		Host.reset();
		// RecordSession.stop gets its broadcast manager from this shared context, so it must be
		// set first.
		GalroTroHelper.mContext = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(ScreenRecorderActivity.class).setup();
	}

	@Test
	public void asksForCaptureAndFinishesWithoutProjection() {
		ShadowActivity shadow = shadowOf(controller.get());
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// The permission request uses request code 1, and the activity stays open while it waits
		// for the answer.
		assertEquals(1, request.requestCode);
		assertFalse(controller.get().isFinishing());

		// A cancelled result gives no projection, so the activity finishes.
		shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void finishBroadcastFinishesIt() {
		RecordSession.getInstance().stop();
		Host.idle(10);
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}
}

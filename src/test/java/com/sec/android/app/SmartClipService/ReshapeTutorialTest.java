/*
 * Drives the reshape tutorial activity step by step under Robolectric and checks how it reports
 * back to the clip session. open installs a callback on a SmartClipAppService instance that counts
 * finishTutorial calls. It then launches the tutorial with a flag saying whether the session
 * started it. Tests click controls, send pen strokes, and read view visibility, toasts, stopped
 * services and window manager calls. These show which control advances each step, when the session
 * is called back, and that rotation is frozen and then thawed.
 */
package com.sec.android.app.SmartClipService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.SmartClipService.help.ReshapeTutorialActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReshapeTutorialTest {
	/**
	 * Counts finishTutorial calls; JUnit makes a new instance per test, so it starts at 0 in each
	 * test but adds up over every open within one.
	 */
	int finished;

	ActivityController<ReshapeTutorialActivity> open(boolean fromService) {
		// Only constructed, never created or started, since the test just needs an outer instance
		// for the inner Callback.
		SmartClipAppService service = Robolectric.buildService(SmartClipAppService.class).get();
		// The callback is static on the activity, so it is set before the activity is built and
		// replaced by each later open.
		ReshapeTutorialActivity.setCallback(service.new Callback() {
			@Override
			public void finishTutorial() {
				finished++;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReshapeTutorialActivity.class)
				.putExtra("fromSmartClipAppService", fromService);
		// setup runs create, start and resume and makes the activity visible, so its views are
		// laid out for clicks and strokes.
		return Robolectric.buildActivity(ReshapeTutorialActivity.class, intent).setup();
	}

	static void click(ReshapeTutorialActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static boolean shown(ReshapeTutorialActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A pen stroke across the given view, ending in a lift that reaches the activity. */
	static void strokeAcross(ReshapeTutorialActivity a, int id) {
		View target = a.findViewById(id);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Vertical middle of the view in window coordinates; the stroke starts 20 pixels left of
		// the view and ends at its horizontal middle.
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Events go to the activity rather than the view, so the activity's own touch handling
		// sees the lift.
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] - 20, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] + target.getWidth() / 2f, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2f, y, 0));
	}

	void assertInvalidTouch(ReshapeTutorialActivity a, int id) {
		// Cleared first so that the toast read back can only come from this click.
		ShadowToast.reset();
		click(a, id);
		assertEquals(a.getString(R.string.invalid_touch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachStepAdvancesOnlyOnItsControlAndTheEndCallsTheSessionBack() {
		ReshapeTutorialActivity a = open(true).get();
		assertTrue(shown(a, R.id.help_tip_msg0));
		// On each step the test first presses a control that does not belong to it, expecting the
		// invalid touch toast, and then the right one.
		assertInvalidTouch(a, R.id.btn2);
		click(a, R.id.popupcancel);
		assertTrue(shown(a, R.id.help_tip_msg1));
		assertInvalidTouch(a, R.id.btn1);
		click(a, R.id.btn2);
		assertTrue(shown(a, R.id.helpcircleclip));
		assertInvalidTouch(a, R.id.btn4);
		click(a, R.id.btn3);
		assertTrue(shown(a, R.id.helprectangleclip));
		click(a, R.id.btn4);
		assertTrue(shown(a, R.id.second_btnbar));
		click(a, R.id.second_btn0);
		assertTrue(shown(a, R.id.canvas1));
		strokeAcross(a, R.id.modify);
		assertTrue(shown(a, R.id.helpaddclipAfter));
		click(a, R.id.second_btn1);
		assertTrue(shown(a, R.id.canvas2));
		strokeAcross(a, R.id.modify2);
		assertTrue(shown(a, R.id.finish));
		// The session is not called back during the last stroke; idling 2100 ms of looper time
		// delivers the callback and finishes the activity.
		assertEquals(0, finished);
		Host.idle(2100);
		assertEquals(1, finished);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backCallsTheSessionBackAndLeavingStopsIt() {
		ActivityController<ReshapeTutorialActivity> fromService = open(true);
		fromService.get().onBackPressed();
		// Back from a tutorial the service started calls the session back at once, and pausing it
		// afterwards stops no service.
		assertEquals(1, finished);
		fromService.pause();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

		ActivityController<ReshapeTutorialActivity> alone = open(false);
		alone.get().onBackPressed();
		// When the tutorial is opened alone, back does not call back, so the count stays at 1;
		// pausing stops SmartClipAppService while the activity itself stays alive.
		assertEquals(1, finished);
		alone.pause();
		assertEquals(SmartClipAppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(alone.get().isDestroyed());
	}

	@Test
	public void rotationFrozenByTheTutorialIsThawedWhenItCallsTheSessionBack() {
		// Runs AsyncTasks inline on the calling thread, so their work is done before the
		// assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		List<String> calls = new ArrayList<String>();
		IWindowManager real = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
		// A dynamic proxy records the name of each window manager call before forwarding it to the
		// real one.
		IWindowManager wm = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
				new Class<?>[] {IWindowManager.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.invoke(real, args);
				});
		ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, wm);
		// Auto-rotation is turned on before the tutorial opens.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1);
		ActivityController<ReshapeTutorialActivity> tutorial = open(true);
		tutorial.get().onBackPressed();
		tutorial.pause();
		assertEquals(1, finished);
		// The real window manager is restored before the assertion, so it is back even when the
		// assertion fails; the recorded names form the failure message.
		ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, real);
		assertTrue(calls.toString(), calls.contains("freezeRotation") && calls.contains("thawRotation"));
	}
}

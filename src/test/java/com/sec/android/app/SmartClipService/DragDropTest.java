/*
 * Exercises the drag service end to end under Robolectric. Each test starts drag mode over the
 * host screen from DragModeStart and lands a pen touch at a point. It then reads the last drag the
 * window manager shadow recorded and checks whether the service stopped itself. Coordinates pick
 * rows of Host.showScreen: text at y 0–80, the web address at 80–160 and the picture at
 * (60,160)-(260,360). Tests that need content the screen cannot show replace the gesture service
 * through answer after drag mode has started, since startDragMode registers a fresh one.
 */
package com.sec.android.app.SmartClipService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SpenGestureManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
	/**
	 * Action of the broadcast that stopped() takes as the service announcing the end of drag mode.
	 */
	static final String STOP = "com.sec.android.action.NOTIFY_STOP_DRAG_MODE";

	/** Makes the gesture service answer with the given data, as a device's would for content it cannot see here. */
	static void answer(final SmartClipDataRepositoryImpl repository) {
		ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
		// Overwrites the instance registerServices put in the base context, so it must run after
		// startDragMode; every rect, token and mode gets the same repository.
		context.setSystemService("spengestureservice", new SpenGestureManager() {
			@Override
			public SmartClipDataRepositoryImpl getSmartClipDataByScreenRect(Rect rect, IBinder token, int mode) {
				return repository;
			}
		});
	}

	static boolean stopped(SmartClipDragDrop service) {
		// Broadcasts are recorded for the whole application, so one sent by an earlier service in
		// the same test still counts; the isStoppedBySelf check is what ties the result to this
		// service.
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= STOP.equals(i.getAction());
		}
		return broadcast && shadowOf(service).isStoppedBySelf();
	}

	static CharSequence draggedText() {
		// Throws NullPointerException when no drag was started, so tests that expect none check
		// getLastDragClipData for null instead.
		return ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getText();
	}

	@Test
	public void dragsPlainTextAndMinimizesTheWindow() {
		SmartClipDragDrop service = DragModeStart.startDragMode();
		assertTrue(service.getWindow().getDecorView().isAttachedToWindow());
		// (50,40) is inside the text row, which spans y 0 to 80.
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 50, 40);
		assertEquals("Hello world", draggedText());
		// The service is expected to shrink its window to zero width and give up focus once the
		// drag starts, and to keep running.
		assertEquals(0, service.getAttributes().width);
		assertTrue((service.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		assertFalse(stopped(service));
	}

	@Test
	public void selectedTextGoesFirstAndUrlsFollowTheirApp() {
		SmartClipDragDrop service = DragModeStart.startDragMode();
		// Both selection tags, joined in order, are expected to win over the plain_text tag,
		// giving "Hello world" rather than "whole page".
		SmartClipDataRepositoryImpl selection = new SmartClipDataRepositoryImpl(null, 0, null, null);
		selection.addMetaTag(new SlookSmartClipMetaTag("plain_text", "whole page"));
		selection.addMetaTag(new SlookSmartClipMetaTag("text_selection", "Hello "));
		selection.addMetaTag(new SlookSmartClipMetaTag("text_selection", "world"));
		answer(selection);
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals("Hello world", draggedText());

		// A repository with a rect, an app name and a url tag drags the url itself.
		SmartClipDataRepositoryImpl video = new SmartClipDataRepositoryImpl(new Rect(0, 0, 100, 100), 0, "youtube", null);
		video.addMetaTag(new SlookSmartClipMetaTag("url", "https://video.example/1"));
		answer(video);
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals("https://video.example/1", draggedText());

		// Only a rect and a package name, with no tags, leaves nothing to drag, so drag mode ends.
		answer(new SmartClipDataRepositoryImpl(new Rect(0, 0, 100, 100), 0, null, "com.android.chrome"));
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(stopped(service));
	}

	@Test
	public void dragsAWebAddressAsText() {
		// y 120 falls in the second row, 80 to 160, which holds the web address.
		DragModeStart.touch(DragModeStart.startDragMode(), MotionEvent.ACTION_DOWN, 50, 120);
		assertEquals("https://www.example.com", draggedText());
	}

	@Test
	public void dragsAScreenImageSavedAsPng() {
		SmartClipDragDrop service = DragModeStart.startDragMode();
		// (100,250) is inside the picture at (60,160)-(260,360), so the drag carries a file uri
		// rather than text.
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 100, 250);
		ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
		String path = clip.getItemAt(0).getUri().getPath();
		assertTrue(path, path.endsWith("/DragImage[0].png"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void nothingUnderThePenEndsDragMode() {
		SmartClipDragDrop service = DragModeStart.startDragMode();
		// y 450 is below the picture's bottom edge at 360, so nothing is dragged from that point.
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 300, 450);
		assertNull(ShadowWindowManagerGlobal.getLastDragClipData());
		assertTrue(stopped(service));

		service = DragModeStart.startDragMode();
		// An answer with neither rect nor tags ends drag mode the same way.
		answer(new SmartClipDataRepositoryImpl(null, 0, null, null));
		DragModeStart.touch(service, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(stopped(service));
	}

	@Test
	public void liftHomeAndDropEndDragMode() {
		SmartClipDragDrop service = DragModeStart.startDragMode();
		// Lifting the pen before any drag ends drag mode.
		DragModeStart.touch(service, MotionEvent.ACTION_UP, 50, 40);
		assertTrue(stopped(service));

		service = DragModeStart.startDragMode();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sec.android.intent.action.HOME_RESUME"));
		// The broadcast is delivered through the main looper, so the looper has to be idled before
		// checking.
		Host.idle(50);
		assertTrue(shadowOf(service).isStoppedBySelf());

		service = DragModeStart.startDragMode();
		View frame = service.findViewById(R.id.drag_drop_layout);
		frame.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		// A successful drop ends drag mode; only isStoppedBySelf is checked here because the stop
		// broadcast from earlier in this test is still recorded.
		frame.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
		Host.idle(50);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}

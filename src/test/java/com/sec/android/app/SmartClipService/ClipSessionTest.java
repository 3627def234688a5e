/*
 * Drives the clip service end to end inside Robolectric with native graphics. setUp shows the host
 * screen and registers the platform services through Host. start then builds the service with a
 * lasso intent and a fresh repository, runs create and startCommand, and idles the main looper;
 * each call replaces the repository and service fields. Helpers find views in the service window,
 * scan sent broadcasts, pump background work until a condition holds, and inject stylus events.
 * Each test presses buttons or sends broadcasts, then checks selection state, what was saved to
 * the repository, which intents went out and whether the service stopped itself.
 */
package com.sec.android.app.SmartClipService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipSessionTest {
	/**
	 * These fields are shared by the helpers and the tests. start overwrites repository and
	 * service, so a test that starts twice checks only the latest session.
	 */
	Application app;
	SmartClipDataRepositoryImpl repository;
	SmartClipAppService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.showScreen();
		Host.registerServices();
	}

	/**
	 * A null lasso is passed to Host.lasso as it stands, and tests that need a particular region
	 * pass "x,y" pairs separated by spaces. The 1000 ms idle lets the session lay out and show its
	 * first clip before any assertion runs.
	 */
	SmartClipAppService start(String lasso) {
		repository = new SmartClipDataRepositoryImpl(null, 0, null, null);
		service = Robolectric.buildService(SmartClipAppService.class, Host.lassoIntent(Host.lasso(lasso), repository))
				.create().startCommand(0, 1).get();
		Host.idle(1000);
		return service;
	}

	<T extends View> T view(int id) {
		// This cast is unchecked and its type comes from the assignment target, so a wrong id or
		// type fails with a ClassCastException at the caller.
		return (T) service.findViewById(id);
	}

	boolean broadcast(String action) {
		// Looks through every broadcast the application has sent during the test, so it cannot
		// tell which of two sessions sent a given one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	/** Lets background tasks and the main looper run until the condition holds. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Allows at most 300 rounds of a 10 ms sleep plus Host.idle(20), about 3 s of sleeping in
		// all, before the final check fails with "timed out".
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits for the segmentation or save task the service runs. */
	void awaitTask() throws Exception {
		// Reads the service's private loading flag by reflection, so renaming that field breaks
		// every test that waits on a task.
		java.lang.reflect.Field loading = SmartClipAppService.class.getDeclaredField("mIsLoadingSegment");
		loading.setAccessible(true);
		runUntil(() -> {
			try {
				return !loading.getBoolean(service);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The extra looper time lets any results the task posted back reach the views.
		Host.idle(100);
	}

	Bitmap shownClip() {
		SegmentImageView clip = view(R.id.animationview);
		// Assumes the clip view shows a BitmapDrawable; any other drawable throws a
		// ClassCastException here.
		return ((BitmapDrawable) clip.getDrawable()).getBitmap();
	}

	static void stylus(View v, int action, float x, float y) {
		// Builds a single pointer tagged as a stylus tool, with its position given in the target
		// view's coordinates.
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
		props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].x = x;
		coords[0].y = y;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0x4002, 0);
		v.dispatchTouchEvent(e);
		// MotionEvent.obtain takes events from a pool, so each event is returned after it is
		// dispatched.
		e.recycle();
	}

	void tapTile(int i) {
		LinearLayout tiles = view(R.id.btn_layout);
		// The tiles sit at every second child, so tile i is child 2*i.
		tiles.getChildAt(2 * i).performClick();
	}

	@Test
	public void lassoStartsASessionShowingTheCutOutClip() {
		start(null);
		// The service announces its launch with this broadcast as part of starting.
		assertTrue(broadcast("com.sec.android.app.SmartClipService.LAUNCHED"));
		assertEquals(View.VISIBLE, view(R.id.animationview).getVisibility());
		Bitmap clip = shownClip();
		// The clip cut from the host screen is red at its centre, while its corner, which lies
		// outside the lasso, is transparent.
		assertEquals(Color.RED, clip.getPixel(clip.getWidth() / 2, clip.getHeight() / 2));
		assertEquals(0, Color.alpha(clip.getPixel(2, 2)));
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void attCarrierLayoutRunsTheSameSession() {
		// This system property selects a different layout, and the session must still launch with
		// the free shape selected.
		org.robolectric.shadows.ShadowSystemProperties.override("ro.csc.sales_code", "ATT");
		start(null);
		assertTrue(broadcast("com.sec.android.app.SmartClipService.LAUNCHED"));
		assertTrue(view(R.id.shape_normal_btn).isSelected());
	}

	@Test
	public void emptyLassoOrNoRepositoryEndsTheSession() {
		Intent intent = Host.lassoIntent(Host.lasso(null), new SmartClipDataRepositoryImpl(null, 0, null, null));
		// An empty crop point list replaces the lasso, and the service must stop itself. A null
		// repository below has the same result.
		intent.putParcelableArrayListExtra("cropPointList", new ArrayList<Point>());
		SmartClipAppService empty = Robolectric.buildService(SmartClipAppService.class, intent).create().startCommand(0, 1).get();
		assertTrue(shadowOf(empty).isStoppedBySelf());

		intent = Host.lassoIntent(Host.lasso(null), null);
		SmartClipAppService noRepository = Robolectric.buildService(SmartClipAppService.class, intent).create().startCommand(0, 1).get();
		assertTrue(shadowOf(noRepository).isStoppedBySelf());
	}

	@Test
	public void reshapesFreeRoundAndRectangle() {
		start(null);
		// The round and rectangle buttons exclude the free shape button, and the idle lets each
		// switch finish.
		view(R.id.round_normal_btn).performClick();
		Host.idle(400);
		assertTrue(view(R.id.round_normal_btn).isSelected());
		assertFalse(view(R.id.shape_normal_btn).isSelected());

		view(R.id.rect_normal_btn).performClick();
		Host.idle(400);
		CropLayerView crop = view(R.id.cropview);
		assertEquals(View.VISIBLE, crop.getVisibility());
		RectF before = new RectF(crop.getCropRect());
		// Dragging the crop rectangle's left edge 30 pixels to the right moves only that edge, and
		// the right edge stays put.
		stylus(crop, MotionEvent.ACTION_DOWN, before.left, before.centerY());
		stylus(crop, MotionEvent.ACTION_MOVE, before.left + 30, before.centerY());
		stylus(crop, MotionEvent.ACTION_UP, before.left + 30, before.centerY());
		assertEquals(before.left + 30, crop.getCropRect().left, 1);
		assertEquals(before.right, crop.getCropRect().right, 1);

		view(R.id.shape_normal_btn).performClick();
		Host.idle(400);
		assertTrue(view(R.id.shape_normal_btn).isSelected());
		// Back in the free shape, the crop layer is removed from layout (GONE) rather than just
		// made invisible.
		assertEquals(View.GONE, crop.getVisibility());
	}

	@Test
	public void segmentsTheObjectAndRefinesWithUndoRedo() throws Exception {
		start(null);
		// The loop button opens the shape sub-menu and starts segmentation in the background. Undo
		// stays disabled until a refinement exists.
		view(R.id.loop_btn).performClick();
		assertEquals(View.VISIBLE, view(R.id.shape_sub_menu).getVisibility());
		View undo = view(R.id.shape_undo_btn), redo = view(R.id.shape_redo_btn);
		awaitTask();
		assertFalse(undo.isEnabled());

		// a keep stroke on the white margin adds the background around the picture
		view(R.id.shape_add_btn).performClick();
		View clip = view(R.id.animationview);
		stylus(clip, MotionEvent.ACTION_DOWN, 10, 10);
		stylus(clip, MotionEvent.ACTION_MOVE, 20, 10);
		stylus(clip, MotionEvent.ACTION_UP, 20, 10);
		// Each stroke reruns segmentation. Afterwards one undo step exists and there is nothing to
		// redo.
		awaitTask();
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());

		// Undo enables redo, and redo then uses that step up again. The second undo returns to the
		// state before the stroke.
		undo.performClick();
		Host.idle(100);
		assertTrue(redo.isEnabled());
		redo.performClick();
		Host.idle(100);
		assertFalse(redo.isEnabled());
		undo.performClick();
		Host.idle(100);

		// undo with nothing left goes back to the free shape
		undo.performClick();
		Host.idle(400);
		assertTrue(view(R.id.shape_normal_btn).isSelected());
		assertFalse(view(R.id.loop_btn).isSelected());
		assertEquals(View.INVISIBLE, view(R.id.shape_sub_menu).getVisibility());

		view(R.id.loop_btn).performClick();
		awaitTask();
		// Choosing the first app tile saves the segmented clip and ends the session.
		tapTile(0);
		runUntil(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(SmartClipAppService.SMART_CLIP_IMAGE_TYPE_SEGMENTATION, repository.getCapturedImageType());
		Bitmap saved = BitmapFactory.decodeFile(repository.getCapturedImagePath());
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		// Five pixels down from the top centre falls outside the segmented object, so that pixel
		// is transparent in the saved file.
		assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() / 2, 5)));
	}

	@Test
	public void uniformAreaShowsNoShapeDialog() throws Exception {
		// This lasso covers a region the test treats as uniform. Segmentation finds no object
		// there, and a dialog reports it.
		start("100,375 220,375 220,440 100,440");
		view(R.id.loop_btn).performClick();
		awaitTask();
		assertEquals(app.getString(R.string.unable_to_detect_shape),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sendsTheClipToTheChosenApp() throws Exception {
		start(null);
		tapTile(0);
		runUntil(() -> shadowOf(service).isStoppedBySelf());
		String path = repository.getCapturedImagePath();
		// The shared image is stored under the public Pictures directory and typed as a plain clip
		// rather than a segmentation.
		assertTrue(path, path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
		assertEquals(SmartClipAppService.SMART_CLIP_IMAGE_TYPE_DEFAULT, repository.getCapturedImageType());
		assertNotNull(BitmapFactory.decodeFile(path));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Host.SHARE_PACKAGE, sent.getComponent().getPackageName());
		// The send intent targets Host's share package and carries the saved file as a file: URI.
		assertEquals(Uri.parse("file:" + path), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		boolean mtp = false;
		// A media-transfer notice must name exactly the saved path, and a clipboard copy request
		// must also go out.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			mtp |= "com.android.MTP.OBJECT_PROP_CHANGED".equals(i.getAction()) && path.equals(i.getStringExtra("Path"));
		}
		assertTrue(mtp);
		assertTrue(broadcast("com.samsung.clipboardsaveservice.CLIPBOARD_COPY_RECEIVER"));
	}

	@Test
	public void fullStorageShowsToastAndStops() {
		// Registers external storage with 100 blocks and none of them free, so the save is refused
		// with a toast and the session stops.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		start(null);
		tapTile(0);
		assertEquals(app.getString(R.string.device_storage_is_full), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void discardByDialogOrBack() {
		start(null);
		view(R.id.cancel_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the session, and only the positive button ends it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(shadowOf(service).isStoppedBySelf());
		view(R.id.cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Discarding sends this playback broadcast and leaves no captured path in the repository.
		assertTrue(broadcast("com.sec.android.app.videoplayer.VIDEOPLAYER_PLAY"));
		assertEquals(null, repository.getCapturedImagePath());

		start(null);
		// A full back key press, down and then up, also ends the session.
		service.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void interruptionsSaveTheClipAndStop() {
		// Screen off, an alarm, a smart clip server action and a cover event must each make the
		// session save its clip and stop.
		String[] actions = {Intent.ACTION_SCREEN_OFF, SmartClipAppService.ALARM_ALERT_ACTION,
				"com.android.server.smartclip.GAC_RAKEINSERVICE", "com.samsung.cover.OPEN"};
		for (String action : actions) {
			start(null);
			// Every intent carries coverOpen=false, the value with which the cover event is
			// expected to stop the session.
			app.sendBroadcast(new Intent(action).putExtra("coverOpen", false));
			Host.idle(100);
			assertTrue(action, shadowOf(service).isStoppedBySelf());
			assertNotNull(action, BitmapFactory.decodeFile(repository.getCapturedImagePath()));
		}
		// At least one of these stops must send a keep-rotation broadcast.
		assertTrue(broadcast("com.sec.android.app.SmartClipService.KEEP_ROTATION"));

		start(null);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// An incoming call also ends the session; in this case the test does not check for a saved
		// file.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idle(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pinsTheClipToThePinboard() throws Exception {
		android.content.pm.PackageInfo pinboard = new android.content.pm.PackageInfo();
		pinboard.packageName = "com.samsung.android.app.pinboard";
		pinboard.applicationInfo = new android.content.pm.ApplicationInfo();
		pinboard.applicationInfo.packageName = pinboard.packageName;
		// Once a package with this name is installed, the test expects tile 0 to pin the clip
		// instead of sharing it.
		shadowOf(app.getPackageManager()).installPackage(pinboard);
		start(null);
		tapTile(0);
		runUntil(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(broadcast("com.sec.android.app.SmartClipService.SCRAPBOOK_SELECTED"));
		Intent pin = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.ADD_TO_SCRAPBOOK", pin.getAction());
		assertNotNull(pin.getParcelableExtra("repository"));
		// The pinned file's name must start with Screenshot_, continue with a date and end in
		// .png.
		assertTrue(repository.getCapturedImagePath().matches(".*Screenshot_\\d{4}-\\d\\d-\\d\\d-.*\\.png"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // a drag needs a window surface, which native graphics does not give
	public void dragsTheClipIntoAnotherWindowInSplitMode() {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		// A running task in multi-window mode makes the session behave as in split screen, where a
		// long press starts a drag.
		task.configuration.windowConfiguration.setWindowingMode(android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW);
		shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
		start(null);
		View clip = view(R.id.animationview);
		assertTrue(clip.performLongClick());
		android.content.ClipData data = org.robolectric.shadows.ShadowWindowManagerGlobal.getLastDragClipData();
		// The drag must carry the captured file as a file: URI.
		assertEquals(Uri.parse("file:" + repository.getCapturedImagePath()), data.getItemAt(0).getUri());
		// A successful drag end must stop the session.
		service.onDrag(clip, org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
		Host.idle(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void helpOpensTheTutorialAndTheSessionComesBack() {
		start(null);
		view(R.id.help_btn).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		// Help launches the tutorial and, after a short wait, hides the session window.
		assertEquals("com.sec.android.app.SmartClipService.help.ReshapeTutorialActivity", help.getComponent().getClassName());
		Host.idle(150);
		View decor = service.getWindow().getDecorView();
		assertEquals(View.GONE, decor.getVisibility());
		Robolectric.buildActivity(com.sec.android.app.SmartClipService.help.ReshapeTutorialActivity.class, help).setup().get()
				.onBackPressed();
		Host.idle(100);
		assertEquals(View.VISIBLE, decor.getVisibility());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void appListAndMenuMoveAndRotationRecentre() {
		start(null);
		View list = view(R.id.applist_layout);
		int height = app.getResources().getDisplayMetrics().heightPixels;
		android.widget.ToggleButton toggle = view(R.id.applist_btn);
		// The toggle is forced visible here so that it can be tapped.
		toggle.setVisibility(View.VISIBLE);
		Host.idle(100);
		// shown at the start, the tile row ends at the bottom edge; the first tap hides it
		assertEquals(height, list.getY() + list.getHeight(), 1);
		toggle.performClick();
		Host.idle(600);
		// When hidden, the list's top sits one button size above the bottom edge, so only that
		// strip stays on screen.
		assertEquals(height - app.getResources().getDimension(R.dimen.suggestion_app_list_button_size), list.getY(), 1);
		toggle.performClick();
		Host.idle(600);
		assertEquals(height, list.getY() + list.getHeight(), 1);

		View menu = view(R.id.menu_view), handle = view(R.id.shape_button_handler_btn);
		float x = menu.getX(), y = menu.getY();
		long now = SystemClock.uptimeMillis();
		// Pressing at (5,5) and moving to (25,45) drags the menu by (20,40). After release only y
		// is checked exactly, and x must keep the menu within the screen width.
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 25, 45, 0));
		assertEquals(x + 20, menu.getX(), 1);
		assertEquals(y + 40, menu.getY(), 1);
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 25, 45, 0));
		assertEquals(y + 40, menu.getY(), 1);
		assertTrue(menu.getX() >= 0 && menu.getX() + menu.getWidth() <= app.getResources().getDisplayMetrics().widthPixels);

		View clip = view(R.id.animationview);
		float centredX = clip.getX();
		int oldWidth = app.getResources().getDisplayMetrics().widthPixels;
		// Switching to landscape widens the display. The clip must move right by half the added
		// width, so it stays centred.
		RuntimeEnvironment.setQualifiers("+land");
		service.onConfigurationChanged(app.getResources().getConfiguration());
		Host.idle(1000);
		int width = app.getResources().getDisplayMetrics().widthPixels;
		assertTrue(width > oldWidth);
		assertEquals(centredX + (width - oldWidth) / 2f, clip.getX(), 2);
	}
}

package com.sec.android.app.SmartClipService;

import android.content.ClipData;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * Starts drag mode as the host does: a screen with text, a web address and a picture, the gesture
 * service, then a pen touch at -Dtouch="x,y". Prints what the drag carried. It runs in
 * Robolectric's default graphics mode: in the native one its windows have no surface to drag from.
 */
@RunWith(RobolectricTestRunner.class)
public class DragModeStart {

	static void touch(SmartClipDragDrop service, int action, float x, float y) {
		View frame = service.findViewById(R.id.drag_drop_layout);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		frame.dispatchTouchEvent(event);
		event.recycle();
		Host.idle(50);
	}

	static SmartClipDragDrop startDragMode() {
		Host.showScreen();
		Host.registerServices();
		SmartClipDragDrop service = Robolectric.buildService(SmartClipDragDrop.class).create().startCommand(0, 1).get();
		Host.idle(50);
		return service;
	}

	@Test
	public void start() {
		SmartClipDragDrop service = startDragMode();
		String[] xy = System.getProperty("touch", "50,40").split(",");
		touch(service, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
		System.out.println(clip == null ? "Nothing was dragged" : "Dragged " + clip.getDescription().getLabel() + ": "
				+ (clip.getItemAt(0).getText() != null ? clip.getItemAt(0).getText() : clip.getItemAt(0).getUri()));
	}
}

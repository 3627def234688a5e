package com.sec.android.app.SmartClipService;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a clip session as the host does: a screen with content, the platform services, and the
 * start intent for a lasso given as -Dlasso="x1,y1 x2,y2 ...". Saves what the session's window
 * shows as target/clip-session.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipSessionStart {

	@Test
	public void start() throws Exception {
		Host.showScreen();
		Host.registerServices();
		SmartClipDataRepositoryImpl repository = new SmartClipDataRepositoryImpl(null, 0, null, null);
		SmartClipAppService service = Robolectric.buildService(SmartClipAppService.class,
				Host.lassoIntent(Host.lasso(System.getProperty("lasso")), repository)).create().startCommand(0, 1).get();
		Host.idle(1000);
		View decor = service.getWindow().getDecorView();
		assertTrue(decor.isAttachedToWindow());
		File png = Host.savePng(decor, "clip-session.png");
		System.out.println("Clip session window saved to " + png.getAbsolutePath());
	}
}

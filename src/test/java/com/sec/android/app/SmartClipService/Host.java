/*
 * Sets up what the services under test expect from their host. It provides an activity screen with
 * known content at fixed pixel positions, plus a gesture service, a storage provider, a share
 * target and storage stats in the Robolectric environment. Tests call showScreen and
 * registerServices before starting a service, then drive it through idle, which advances the main
 * looper so posted work runs. lasso and lassoIntent build the start intent of a clip session from
 * a pen path, and savePng writes a window's drawing to disk for inspection.
 */
package com.sec.android.app.SmartClipService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SmartClipStorageProvider;
import com.samsung.android.smartclip.SpenGestureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;

/** Does the host's part for the services: a screen with content and the platform services they ask for. */
final class Host {
	/**
	 * Package of the single app registered as taking shared images.
	 */
	static final String SHARE_PACKAGE = "com.example.share";

	/** Shows an app screen: a line of text, a web address and a red picture at (60,160)-(260,360). */
	static Activity showScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		TextView text = new TextView(activity);
		text.setText("Hello world");
		text.setTextSize(24);
		// Each text row is fixed at 80 pixels high, so the web address spans y 80 to 160 and the
		// picture starts at y 160.
		content.addView(text, new LinearLayout.LayoutParams(-1, 80));
		TextView url = new TextView(activity);
		url.setText("https://www.example.com");
		content.addView(url, new LinearLayout.LayoutParams(-1, 80));
		ImageView picture = new ImageView(activity);
		picture.setBackgroundColor(Color.RED);
		LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(200, 200);
		// With the 60 pixel margin the 200 pixel picture spans x 60 to 260.
		pictureParams.leftMargin = 60;
		content.addView(picture, pictureParams);
		activity.setContentView(content);
		// Runs what setContentView posted to the main looper before the screen is used.
		idle(50);
		return activity;
	}

	/** Registers the gesture service, the storage provider, a share target and free space. */
	static void registerServices() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		context.setSystemService("spengestureservice", new SpenGestureManager());
		Robolectric.setupContentProvider(SmartClipStorageProvider.class, "com.samsung.android.SmartClip");
		// Gives the external storage directory stats so space checks by the service find room; the
		// three counts are block counts, not bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"),
				shareTarget(SHARE_PACKAGE, "Share"));
	}

	/** An app that takes shared images. */
	static ResolveInfo shareTarget(String pkg, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Share";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = label;
		return ri;
	}

	/** The start intent of a clip session for a lasso through the given points. */
	static Intent lassoIntent(ArrayList<Point> points, SmartClipDataRepositoryImpl repository) {
		// Starts as an empty rect at the first point and grows by union to the bounding box of all
		// points; an empty list throws on get(0).
		Rect rect = new Rect(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
		for (Point p : points) {
			rect.union(p.x, p.y);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartClipAppService.class);
		intent.putParcelableArrayListExtra("cropPointList", points);
		intent.putExtra("cropRect", rect);
		intent.putExtra("repository", repository);
		return intent;
	}

	/** A rectangular lasso, "x1,y1 x2,y2 ..." or the default around the picture. */
	static ArrayList<Point> lasso(String spec) {
		ArrayList<Point> points = new ArrayList<Point>();
		// Null picks the default square, which runs 30 pixels outside the picture on each side;
		// pairs are split on whitespace, and a blank spec throws NumberFormatException.
		for (String pair : (spec == null ? "30,130 290,130 290,390 30,390" : spec).trim().split("\\s+")) {
			String[] xy = pair.split(",");
			points.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
		}
		// walk the polygon every few pixels, as a pen would report it
		ArrayList<Point> walked = new ArrayList<Point>();
		for (int i = 0; i < points.size(); i++) {
			// The modulo joins the last corner back to the first, closing the polygon.
			Point a = points.get(i), b = points.get((i + 1) % points.size());
			// About one point per 5 pixels of edge, and at least one: a 260 pixel edge of the
			// default square gives 52 steps.
			int steps = Math.max(1, (int) Math.hypot(b.x - a.x, b.y - a.y) / 5);
			for (int s = 0; s < steps; s++) {
				// Each edge contributes its start but not its end, so corners are not repeated;
				// integer division rounds each point toward its start corner.
				walked.add(new Point(a.x + (b.x - a.x) * s / steps, a.y + (b.y - a.y) * s / steps));
			}
		}
		// Closes the path on the first corner, so the default square yields 4 × 52 + 1 = 209
		// points.
		walked.add(new Point(points.get(0)));
		return walked;
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task that comes due,
		// delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Saves what a window shows as a PNG. */
	static File savePng(View decor, String name) throws Exception {
		// Clamps to 1 pixel because Bitmap.createBitmap rejects a zero width or height, which a
		// view that has not been laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Written under target relative to the working directory, which is created if needed; an
		// existing file of the same name is overwritten.
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

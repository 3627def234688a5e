/*
 * Robolectric tests that check which suggested-app tiles SmartClipAppInfo builds, in what order,
 * with what labels and launch intents, and how SmartClipNewFileName hands out file numbers. setUp
 * registers six image share targets in the shadow PackageManager and installs the pinboard
 * package. Each test builds its own SmartClipAppInfo from that Application and PackageManager.
 * Each test calls setSuggestionInfo before it reads tile counts, names or intents, or calls
 * applySuggestionAppInfo.
 */
package com.sec.android.app.SmartClipService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric resets the application and package manager state before each test, so the share
 * targets from setUp are registered afresh every time.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestedAppsTest {
	static final String PINBOARD = "com.samsung.android.app.pinboard";
	/**
	 * The notebook is expected to give two tiles: its own, and a scrapbook tile named with this
	 * prefix.
	 */
	static final String NOTEBOOK = "com.sec.android.app.snotebook";
	Application app;
	PackageManager pm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
		// The list has six targets, with two for com.android.mms. The groupcast target is expected
		// to yield no tile, so the six expected tiles include the scrapbook instead.
		List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		targets.add(Host.shareTarget(PINBOARD, "Pinboard"));
		targets.add(Host.shareTarget("com.samsung.groupcast", "Group"));
		targets.add(Host.shareTarget("com.a", "Alpha"));
		targets.add(Host.shareTarget("com.android.mms", "Messages"));
		targets.add(Host.shareTarget("com.android.mms", "Messages 2"));
		targets.add(Host.shareTarget(NOTEBOOK, "Notebook"));
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), targets);
		// The pinboard is also installed as a package, so it stays installed after
		// noShareTargetGivesNoTiles removes its share target.
		PackageInfo pinboard = new PackageInfo();
		pinboard.packageName = PINBOARD;
		pinboard.applicationInfo = new ApplicationInfo();
		pinboard.applicationInfo.packageName = PINBOARD;
		shadowOf(pm).installPackage(pinboard);
	}

	/**
	 * Reads the names by index from 0 to the tile count, so the assertions compare the tile order
	 * as well as the contents.
	 */
	static List<String> names(SmartClipAppInfo info) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < info.getAvailableAppCount(); i++) {
			names.add(info.getLaunchAppName(i));
		}
		return names;
	}

	@Test
	public void ordersConfiguredFirstThenByUseAndLaunchesTheTile() {
		SmartClipAppInfo info = new SmartClipAppInfo(app, pm);
		info.setSuggestionInfo("/x.png", null, null);
		List<String> first = List.of(PINBOARD, "com.android.mms", "com.android.mms", NOTEBOOK + ".scrapbook", NOTEBOOK, "com.a");
		assertEquals(first, names(info));
		// A second lasso on the same session builds the same tiles.
		info.setSuggestionInfo("/x.png", null, null);
		assertEquals(first, names(info));

		// Index 5 is com.a, and it is launched twice. Index 3 is launched once below. This gives
		// the uses that the second instance sorts by.
		info.getSuggestionAppIntent(5);
		Intent launch = info.getSuggestionAppIntent(5);
		assertEquals("com.a", launch.getComponent().getPackageName());
		// The path passed to setSuggestionInfo is expected as a file: URI in EXTRA_STREAM.
		assertEquals(Uri.parse("file:/x.png"), launch.getParcelableExtra(Intent.EXTRA_STREAM));
		// The flags must equal this pair exactly; any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
		// Index 3 is the scrapbook tile. Its intent names the notebook through setPackage rather
		// than through a component.
		assertEquals(NOTEBOOK, info.getSuggestionAppIntent(3).getPackage());

		SmartClipAppInfo again = new SmartClipAppInfo(app, pm);
		again.setSuggestionInfo("/y.png", null, null);
		// Used twice, once and never: the pinboard goes first, the others keep their order by use.
		assertEquals(List.of(PINBOARD, "com.a", NOTEBOOK + ".scrapbook", "com.android.mms", "com.android.mms", NOTEBOOK), names(again));
	}

	@Test
	public void tilesShowLabelsIncludingPinboardAndScrapbook() {
		SmartClipAppInfo info = new SmartClipAppInfo(app, pm);
		info.setSuggestionInfo("/x.png", null, null);
		List<LinearLayout> rows = new ArrayList<LinearLayout>();
		// Each row has the icon as child 0 and the label as child 1, one row per tile. The label
		// checks below read child 1.
		for (int i = 0; i < info.getAvailableAppCount(); i++) {
			LinearLayout row = new LinearLayout(app);
			row.addView(new ImageView(app));
			row.addView(new TextView(app));
			rows.add(row);
		}
		info.applySuggestionAppInfo(rows);
		assertEquals(0, info.getIndexOfPinboard());
		assertEquals("Pinboard", ((TextView) rows.get(0).getChildAt(1)).getText().toString());
		// The scrapbook label comes from the app's string resource, not from a share target label.
		assertEquals(app.getString(R.string.scrapbook), ((TextView) rows.get(3).getChildAt(1)).getText().toString());
		assertEquals("Alpha", ((TextView) rows.get(5).getChildAt(1)).getText().toString());
	}

	@Test
	public void noShareTargetGivesNoTiles() {
		// Removing com.android.mms once removes both of its targets.
		for (String pkg : new String[] {PINBOARD, "com.samsung.groupcast", "com.a", "com.android.mms", NOTEBOOK}) {
			shadowOf(pm).removeResolveInfosForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), pkg);
		}
		SmartClipAppInfo info = new SmartClipAppInfo(RuntimeEnvironment.getApplication(), pm);
		info.setSuggestionInfo("/x.png", null, null);
		info.applySuggestionAppInfo(new ArrayList<LinearLayout>());
		// The test expects true even with no tiles, while the pinboard package is still installed.
		assertTrue(info.IsPinboradAdd());
	}

	@Test
	public void fileNumbersAreHandedOutAndKept() {
		SmartClipNewFileName names = new SmartClipNewFileName(app);
		assertEquals(0, names.getIndex(SmartClipNewFileName.IndexMode.FILE));
		assertEquals(1, names.getIndex(SmartClipNewFileName.IndexMode.FILE));
		assertEquals(0, names.getIndex(SmartClipNewFileName.IndexMode.DRAGDRAP));
		// Only the FILE counter is saved. DRAGDRAP is not, so a new instance starts it at 0 again.
		names.saveIndex(SmartClipNewFileName.IndexMode.FILE);
		SmartClipNewFileName later = new SmartClipNewFileName(app);
		assertEquals(2, later.getIndex(SmartClipNewFileName.IndexMode.FILE));
		assertEquals(0, later.getIndex(SmartClipNewFileName.IndexMode.DRAGDRAP));
		// The loop takes numbers 3 through 19. The next call wraps to 0, so FILE numbers run from
		// 0 to 19.
		for (int i = 3; i < 20; i++) later.getIndex(SmartClipNewFileName.IndexMode.FILE);
		assertEquals(0, later.getIndex(SmartClipNewFileName.IndexMode.FILE));
	}
}

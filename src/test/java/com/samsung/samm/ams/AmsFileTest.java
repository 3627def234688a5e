/*
 * Round-trips AmsFile through save and load in a temporary folder under Robolectric with native
 * graphics: drawing objects, metadata, partial loads, embedded images and video, temp-file cleanup
 * and object records built in memory. setUp gives every test the application context and a folder
 * path ending in a slash, onto which file names are appended. Files are read back by a fresh
 * AmsFile, so the results come from the saved bytes and not from the saving instance's memory.
 */
package com.samsung.samm.ams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.AppInfo;
import com.samsung.samm.data.GroupObject;
import com.samsung.samm.data.LoadOptions;
import com.samsung.samm.data.SammData;
import com.samsung.samm.data.ShapeObject;
import com.samsung.samm.data.StrokeObject;
import com.samsung.samm.data.TextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmsFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Context context;
	String dir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dir = folder.getRoot().getPath() + "/";
	}

	static ShapeObject shape(int color, float x, float y) {
		ShapeObject s = new ShapeObject();
		s.setColor(color);
		s.setPosition(new PointF(x, y));
		return s;
	}

	/** A shape, a text, a stroke and a group holding a text and a shape. */
	static void addObjects(AmsFile ams) {
		ams.getObjects().add(shape(Color.RED, 10, 20));
		ams.getObjects().add(new TextObject());
		ams.getObjects().add(new StrokeObject());
		GroupObject group = new GroupObject();
		group.getChildren().add(new TextObject());
		group.getChildren().add(shape(Color.BLUE, 5, 6));
		ams.getObjects().add(group);
	}

	/**
	 * Checks types and colours only; callers assert positions where they matter.
	 */
	static void assertObjects(LinkedList<AmsObject> objects) {
		assertEquals(4, objects.size());
		assertEquals(Color.RED, objects.get(0).getColor());
		assertTrue(objects.get(1) instanceof TextObject);
		assertTrue(objects.get(2) instanceof StrokeObject);
		GroupObject g = (GroupObject) objects.get(3);
		assertEquals(2, g.getChildren().size());
		assertEquals(Color.BLUE, g.getChildren().get(1).getColor());
	}

	String png(String name) {
		return png(name, Color.GREEN);
	}

	/**
	 * A 40 by 30 bitmap of one colour saved as PNG; asserting the write makes a failure stop here
	 * instead of at a later load.
	 */
	String png(String name, int color) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		String path = dir + name;
		assertTrue(BitmapUtils.saveAsPng(path, b));
		return path;
	}

	@Test
	public void savesObjectsAsNewFileAndAppendedToPng() throws Exception {
		AmsFile ams = new AmsFile(context, dir, true, true);
		addObjects(ams);
		String fresh = dir + "fresh.ams";
		assertTrue(ams.save(fresh, false, null, true, 0, null));
		// Saving onto an existing PNG keeps the picture: the file grows and still decodes, so the
		// block is added after the image data.
		String image = png("picture.png");
		long pngLength = new File(image).length();
		assertTrue(ams.save(image, false, null, true, 0, null));
		assertTrue(new File(image).length() > pngLength);
		assertNotNull(BitmapFactory.decodeFile(image));

		for (String path : new String[] {fresh, image}) {
			AmsFile back = new AmsFile(context, dir, true, true);
			assertTrue(back.load(path, null, 0, 0, null, false));
			// Six objects rather than four: the group's two children are counted along with the
			// four top-level objects.
			assertEquals(6, back.getObjectCount());
			assertObjects(back.getObjects());
			assertEquals(20f, ((ShapeObject) back.getObjects().get(0)).getPosition().y, 0);
			// A save with the second argument false records version "1.7c"; the save with it true
			// in metadataSurvivesAndLoadsPartly reads back "1.2Before".
			assertEquals("1.7c", back.getVersion());
			assertTrue(back.getCreatedTime() > 0);
		}

		// saving again replaces the block in place
		long length = new File(fresh).length();
		assertTrue(ams.save(fresh, false, null, true, 0, null));
		// An unchanged length after saving the same content again shows the earlier block was
		// replaced, not a second one appended.
		assertEquals(length, new File(fresh).length());
		assertTrue(AmsFile.isValidFile(fresh));
		assertFalse(AmsFile.isValidFile(png("plain.png")));
		assertFalse(AmsFile.isValidFile(dir + "missing"));
		assertFalse(new AmsFile(context, dir, true, true).load(png("plain2.png"), null, 0, 0, null, false));
	}

	@Test
	public void metadataSurvivesAndLoadsPartly() throws Exception {
		// setAppId rejects an empty name and a type of 0x10000, one past what 16 bits hold; it is
		// static, yet the accepted values come back as chat name, type and subtype from a file
		// saved by an instance.
		assertFalse(AmsFile.setAppId("", 1, 0, null));
		assertFalse(AmsFile.setAppId("App", 0x10000, 0, null));
		assertTrue(AmsFile.setAppId("Clip App", 2, 3, "p1"));
		AmsFile ams = new AmsFile(context, dir, true, true);
		addObjects(ams);
		assertTrue(ams.setHypertext("https://example.com"));
		ams.putString("note", "hello");
		ams.putInt("count", 7);
		// Tags are a string-array property under this key, which getTags reads back.
		ams.putStringArray("SAMM___LIBRARY___TAG___KEY", new String[] {"a", "b"});
		ams.putBytes("raw", new byte[] {1, 2, 3});
		AppInfo info = new AppInfo();
		info.setAppType(AppInfo.APP_TYPE_LAUNCHER);
		info.setAppPackageName("com.example");
		info.setAppTime(1234L);
		ams.setAppInfo(info);
		String path = dir + "meta.ams";
		assertTrue(ams.save(path, false, null, true, 0, null));

		AmsFile back = new AmsFile(context, dir, true, true);
		assertTrue(back.load(path, null, 0, 0, null, false));
		assertEquals("https://example.com", back.getHypertext());
		assertEquals("hello", back.getString("note", null));
		assertEquals(7, back.getInt("count", 0));
		assertArrayEquals(new String[] {"a", "b"}, back.getTags());
		assertArrayEquals(new byte[] {1, 2, 3}, back.getBytes("raw", null));
		assertEquals("Clip App", back.getChatName());
		assertEquals(2, back.getChatType());
		assertEquals(3, back.getChatSubtype());
		assertEquals("com.example", back.getAppInfo().getAppPackageName());
		assertEquals(1234L, back.getAppInfo().getAppTime());
		assertEquals(AppInfo.APP_TYPE_LAUNCHER, back.getAppInfo().getAppType());

		LoadOptions options = new LoadOptions();
		options.loadHypertext = true;
		AmsFile part = new AmsFile(context, dir, true, true);
		// A load with options reads only the flagged hypertext; objects, app info and properties
		// stay empty although the file holds them.
		assertTrue(part.load(path, options, 0, 0, null, false));
		assertEquals("https://example.com", part.getHypertext());
		assertTrue(part.getObjects().isEmpty());
		assertNull(part.getAppInfo());
		assertNull(part.getString("note", null));

		// a new-file save leaves out what an earlier save carried, app info included
		ams.setAppInfo(null);
		assertTrue(ams.save(path, true, null, true, 0, null));
		AmsFile plain = new AmsFile(context, dir, true, true);
		assertTrue(plain.load(path, null, 0, 0, null, false));
		assertNull(plain.getAppInfo());
		assertNull(plain.getHypertext());
		assertEquals("1.2Before", plain.getVersion());
		assertObjects(plain.getObjects());
	}

	@Test
	public void foregroundAndThumbnailImages() throws Exception {
		AmsFile ams = new AmsFile(context, dir, true, true);
		// The thumbnail is expected back 40 pixels wide, the bitmap width set here, not the
		// 80-pixel width of the source.
		ams.setBitmapWidth(40);
		ams.setBitmapHeight(30);
		Bitmap red = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		assertTrue(ams.saveForegroundImage(red));
		assertTrue(ams.saveThumbnail(red));
		String path = dir + "images.ams";
		assertTrue(ams.save(path, false, null, true, 0, null));

		AmsFile back = new AmsFile(context, dir, true, true);
		assertTrue(back.load(path, null, 0, 0, null, false));
		Bitmap thumbnail = BitmapFactory.decodeFile(back.getThumbnailPath());
		assertEquals(40, thumbnail.getWidth());
		assertEquals(Color.RED, thumbnail.getPixel(5, 5));
		assertNotNull(BitmapFactory.decodeFile(back.getForegroundPath()));

		back.clearThumbnail();
		assertTrue(back.save(path, false, null, true, 0, null));
		LoadOptions options = new LoadOptions();
		options.loadThumbnail = true;
		AmsFile again = new AmsFile(context, dir, true, true);
		// Deleting the thumbnail path first makes the existence check after the load reflect only
		// this load; after clearThumbnail the saved file has no thumbnail to extract.
		new File(again.getThumbnailPath()).delete();
		assertTrue(again.load(path, options, 0, 0, null, false));
		assertFalse(new File(again.getThumbnailPath()).exists());
	}

	@Test
	public void removesTempFiles() throws Exception {
		AmsFile ams = new AmsFile(context, dir, true, true);
		ams.saveThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		File own = new File(ams.getThumbnailPath());
		// Temp files carry a millisecond time prefix and SPenSDKTemp in the name; 2 * 86400000 ms
		// puts this one two days back so it counts as expired, while the fresh one does not.
		File old = new File(dir + (System.currentTimeMillis() - 2 * 86400000L) + "SPenSDKTempOld.png");
		File fresh = new File(dir + System.currentTimeMillis() + "SPenSDKTempFresh.png");
		File other = new File(dir + "keep.png");
		for (File f : new File[] {old, fresh, other}) {
			assertTrue(f.createNewFile());
		}
		assertTrue(ams.deleteExpiredTempFiles());
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		assertTrue(own.exists());
		// deleteTempFiles removes the instance's own thumbnail yet leaves the fresh temp-named
		// file and keep.png, which this instance did not create.
		assertTrue(ams.deleteTempFiles());
		assertFalse(own.exists());
		assertTrue(fresh.exists() && other.exists());
	}

	@Test
	public void writesAndReadsObjectListWithoutFile() throws Exception {
		AmsFile ams = new AmsFile(context, dir, true, true);
		addObjects(ams);
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		int[] count = new int[1];
		// The rectangle shifts positions by its left and top: the shape at (10,20) is written as
		// (10 - 5, 20 - 10) = (5,10), as checked below. The count of 6 includes the group's
		// children.
		assertTrue(AmsFile.writeObjects(ams.getObjects(), records, null, count, new android.graphics.Rect(5, 10, 50, 50)));
		assertEquals(6, count[0]);
		int size = 0;
		for (byte[] r : records) size += r.length;
		byte[] all = new byte[size];
		// Records are joined in order into one array, the layout readObjects parses.
		int pos = 0;
		for (byte[] r : records) {
			System.arraycopy(r, 0, all, pos, r.length);
			pos += r.length;
		}
		LinkedList<AmsObject> back = new LinkedList<AmsObject>();
		// readObjects returns the position after the last record, here the full length; asking for
		// a seventh object past the end gives -1.
		assertEquals(size, AmsFile.readObjects(back, new int[] {6}, all, 0, null, 0));
		assertObjects(back);
		assertEquals(5f, ((ShapeObject) back.get(0)).getPosition().x, 0);
		assertEquals(10f, ((ShapeObject) back.get(0)).getPosition().y, 0);
		assertEquals(-1, AmsFile.readObjects(new LinkedList<AmsObject>(), new int[] {7}, all, 0, null, 0));
	}

	@Test
	public void embeddedFileNames() {
		assertEquals("b_Image_2.png", AmsFile.imageFileName("b", 2));
		assertEquals("b_Fill_0.png", AmsFile.fillFileName("b", 0));
		// Video format 4 gives an mp4 name and 7 an mkv name; format 2 has no extension and gives
		// null.
		assertEquals("b_Video_0.mp4", AmsFile.videoFileName("b", 0, 4));
		assertEquals("b_Video_1.mkv", AmsFile.videoFileName("b", 1, 7));
		assertNull(AmsFile.videoFileName("b", 0, 2));
		assertEquals("b_Video_3.png", AmsFile.videoThumbnailName("b", 3));
	}

	@Test
	public void videoRecordAndFormat() throws Exception {
		SammData data = new SammData();
		assertTrue(data.setStyle(1));
		// SammData accepts only style 0, a file, and 1, a buffer.
		assertFalse(data.setStyle(2));
		data.setContentBuffer("stream://clip");
		data.setRect(new RectF(1, 2, 30, 40));
		// putExtraInt writes the same store that getInt reads, so the content id comes back as 3.
		data.putExtraInt("SAMM___LIBRARY___CONTENT___ID___KEY", 3);
		byte[] record = new VideoObject(null, data).writeData(new int[1], 0, 0);

		SammData back = new SammData();
		VideoObject reader = new VideoObject(null, back);
		// read returns the position after the record, equal to its length when starting at 0.
		assertEquals(record.length, reader.read(record, 0));
		assertEquals(1, back.getContentType());
		assertEquals("stream://clip", back.getContentBuffer());
		assertEquals(3, back.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1));
		assertEquals(new RectF(1, 2, 30, 40), back.getRect());

		data.setContentBuffer(null);
		// A buffer-style record whose buffer is null is not written.
		assertNull(new VideoObject(null, data).writeData(new int[1], 0, 0));

		// The shadow retriever supplies each path's MIME type; getVideoFormat maps video/mp4 to 4
		// even for the upper-case .MP4 name, video/x-matroska to 7, and an avi video or an
		// audio/mp4 file to 0.
		ShadowMediaMetadataRetriever.addMetadata(dir + "clip.MP4", 12, "video/mp4");
		ShadowMediaMetadataRetriever.addMetadata(dir + "clip.mkv", 12, "video/x-matroska");
		ShadowMediaMetadataRetriever.addMetadata(dir + "clip.avi", 12, "video/avi");
		ShadowMediaMetadataRetriever.addMetadata(dir + "song.mp4", 12, "audio/mp4");
		assertEquals(4, VideoObject.getVideoFormat(dir + "clip.MP4"));
		assertEquals(7, VideoObject.getVideoFormat(dir + "clip.mkv"));
		assertEquals(0, VideoObject.getVideoFormat(dir + "clip.avi"));
		assertEquals(0, VideoObject.getVideoFormat(dir + "song.mp4"));
		assertFalse(VideoObject.isValidVideo(null));
	}

	@Test
	public void embedsImageAndVideoContent() throws Exception {
		final String id = "SAMM___LIBRARY___CONTENT___ID___KEY", fill = "SAMM___LIBRARY___FILL___IMAGE___PATH___KEY";
		AmsFile ams = new AmsFile(context, dir, true, true);
		com.samsung.samm.data.ImageObject image = new com.samsung.samm.data.ImageObject();
		assertTrue(image.setImagePath(png("content.png")));
		image.putInt(id, 7);
		ShapeObject filled = shape(Color.RED, 1, 2);
		filled.putInt(id, 3);
		filled.putString(fill, png("fill.png", Color.YELLOW));
		SammData video = new SammData();
		String clip = dir + "clip.mp4";
		// Eight bytes starting an MP4 header suffice, since the shadow supplies the metadata and
		// the test only checks that these bytes are copied out whole.
		java.nio.file.Files.write(new File(clip).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		ShadowMediaMetadataRetriever.addMetadata(clip, 12, "video/mp4");
		video.setVideoPath(clip);
		video.setRect(new RectF(0, 0, 64, 48));
		video.setThumbnailPath(png("poster.png", Color.MAGENTA));
		video.putInt(id, 5);
		ams.getObjects().add(image);
		ams.getObjects().add(video);
		ams.getObjects().add(filled);
		String path = dir + "media.ams";
		assertTrue(ams.save(path, false, null, true, 0, null));

		AmsFile back = new AmsFile(context, dir, true, true);
		assertTrue(back.load(path, null, 0, 0, null, false));
		com.samsung.samm.data.ImageObject loadedImage = (com.samsung.samm.data.ImageObject) back.getObjects().get(0);
		// Embedded files are extracted under one base name, stored on the loaded image under the
		// content path key; the video is expected at that base with index 0 and format 4, eight
		// bytes long.
		String base = loadedImage.getString("SAMM___LIBRARY___CONTENT___PATH___KEY", null);
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(loadedImage.getImagePath()).getPixel(3, 3));
		SammData loadedVideo = (SammData) back.getObjects().get(1);
		assertEquals(AmsFile.videoFileName(base, 0, 4), loadedVideo.getVideoPath());
		assertEquals(8, new File(loadedVideo.getVideoPath()).length());
		assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(loadedVideo.getThumbnailPath()).getPixel(3, 3));
		assertEquals(new RectF(0, 0, 64, 48), loadedVideo.getRect());
		// The fill PNG comes back through the fill path key on the loaded shape, still yellow.
		assertEquals(Color.YELLOW, BitmapFactory.decodeFile(back.getObjects().get(2).getString(fill, null)).getPixel(3, 3));
	}
}

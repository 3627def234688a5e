/*
 * Writes a small yellow PNG and saves a shape, a group holding one text object, a hypertext and a
 * string-array tag into it as an AMS block. It then reopens the file with a second AmsFile and
 * prints the object count, version, hypertext, tags and some details of each object. Both
 * instances share the cache directory as their working directory. Nothing is asserted: the printed
 * lines are the output.
 */
package com.samsung.samm.ams;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.GroupObject;
import com.samsung.samm.data.ShapeObject;
import com.samsung.samm.data.TextObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Saves a few objects into a PNG as an AMS block, loads them back and prints what came back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SammFileExample {

	@Test
	public void run() throws Exception {
		// The cache directory serves as the working directory for both AmsFile instances below.
		Context context = RuntimeEnvironment.getApplication();
		String dir = context.getCacheDir() + "/";
		String png = dir + "drawing.png";
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.YELLOW);
		// The objects are later saved into this same PNG, so the picture has to be written first.
		BitmapUtils.saveAsPng(png, picture);

		AmsFile ams = new AmsFile(context, dir, true, true);
		ShapeObject shape = new ShapeObject();
		shape.setColor(Color.RED);
		shape.setPosition(new PointF(12, 34));
		GroupObject group = new GroupObject();
		group.getChildren().add(new TextObject());
		ams.getObjects().add(shape);
		ams.getObjects().add(group);
		ams.setHypertext("https://example.com/drawing");
		// The key is used as it stands, and the tags printed after the round trip show whether
		// these two values came back.
		ams.putStringArray("SAMM___LIBRARY___TAG___KEY", new String[] {"example", "samm"});
		ams.save(png, false, null, true, 0, null);
		System.out.println("Saved " + png + " (" + new File(png).length() + " bytes), a PNG with an AMS block: "
				+ AmsFile.isValidFile(png));

		AmsFile back = new AmsFile(context, dir, true, true);
		// A fresh instance makes sure the printed values come from the file and not from objects
		// still held in memory.
		back.load(png, null, 0, 0, null, false);
		System.out.println("Loaded " + back.getObjectCount() + " objects, version " + back.getVersion()
				+ ", hypertext " + back.getHypertext() + ", tags " + String.join(",", back.getTags()));
		for (AmsObject object : back.getObjects()) {
			// Only shapes print a colour and a position, and only groups print a child count.
			// Every other object prints just its class name.
			String detail = object instanceof ShapeObject ? " colour #" + Integer.toHexString(object.getColor())
					+ " at " + ((ShapeObject) object).getPosition()
					: object instanceof GroupObject ? " holding " + ((GroupObject) object).getChildren().size() + " object" : "";
			System.out.println("  " + object.getClass().getSimpleName() + detail);
		}
		back.deleteTempFiles();
	}
}

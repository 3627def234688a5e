/*
 * Stand-in for the vendor segmentation engine's interface, as the clip session calls it.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;

public interface ISegmenter {
    boolean initialize(Bitmap source);

    ArrayList<Path> segment(ScribblePath scribble);

    boolean canUndo();

    boolean canRedo();

    ArrayList<Path> undo();

    ArrayList<Path> redo();

    Bitmap getResultImageSegment();

    Bitmap getResultImageSegment(int index);

    void deInitialize();
}

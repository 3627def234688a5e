/*
 * Stand-in for the vendor segmentation engine's modes: what a scribble asks of the engine.
 */
package com.sec.android.secvision.segmentation;

public enum SegmentationMode {
    MODE_NONE,
    MODE_AUTO_LOOP_FG,
    MODE_AUTO_STROKE_FG,
    MODE_AUTO_STROKE_BG,
    MODE_INTELLIGENT_FG,
    MODE_INTELLIGENT_BG
}

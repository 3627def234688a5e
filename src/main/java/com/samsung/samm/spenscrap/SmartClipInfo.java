/*
 * Result of SmartClipLibrary.getSmartClipInfo: the clip path and the SMART_CLIP_* shape it was
 * recognised as.
 */
package com.samsung.samm.spenscrap;

import android.graphics.Path;

public class SmartClipInfo {
	public final Path path;
	public final int shape;

	public SmartClipInfo(Path path, int shape) {
		this.path = path;
		this.shape = shape;
	}
}

/*
 * Hands out increasing indices for two independent series, file and drag-drop, with the starting
 * values loaded from SharedPreferences. getIndex only advances the in-memory counters, so
 * saveIndex must be called to keep the new value across instances.
 */
package com.sec.android.app.SmartClipService;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartClipNewFileName {

    private static final String TAG = "SmartClipNewFileName";
    private static final String FILE_NAME = "SmartClipNewFileName";
    private static final String FILE_INDEX = "CurrentIndex";
    private static final String DRAG_DROP_INDEX = "DragDropIndex";
    private static final int MAX_INDEX = 20;
    private static final int INVALID_VALUE = -1;
    private static final int DEFAULT_INDEX = 0;
    public enum IndexMode { FILE, DRAGDRAP };

    private Context mContext = null;
    private int mFileIndex = DEFAULT_INDEX;
    private int mDragDropIndex = DEFAULT_INDEX;

    SmartClipNewFileName(Context ctx) {
        mContext = ctx;
        init();
    }

    private void init() {
        // Both counters start at 0 when nothing has been saved yet.
        SharedPreferences cache = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mFileIndex = cache.getInt(FILE_INDEX, 0);
        mDragDropIndex = cache.getInt(DRAG_DROP_INDEX, 0);
    }

    public int getIndex(IndexMode mode) {
        int index = DEFAULT_INDEX;
        if (mode == IndexMode.FILE) {
            // Returns the current value, then increments it, up to MAX_INDEX. For example, 19
            // returns 19 and leaves 20, and every later call returns DEFAULT_INDEX 0 without
            // moving the counter.
            if (mFileIndex != MAX_INDEX) {
                index = mFileIndex;
                mFileIndex++;
            }
        } else if (mode == IndexMode.DRAGDRAP) {
            if (mDragDropIndex != MAX_INDEX) {
                index = mDragDropIndex;
                mDragDropIndex++;
            }
        } else {
            // Reached only for a null mode, which returns -1 and changes neither counter.
            index = INVALID_VALUE;
        }
        return index;
    }

    public void saveIndex(IndexMode mode) {
        SharedPreferences cache = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = cache.edit();

        // Any mode other than FILE, including null, saves the drag-drop counter.
        if (mode == IndexMode.FILE) edit.putInt(FILE_INDEX, mFileIndex);
        else edit.putInt(DRAG_DROP_INDEX, mDragDropIndex);

        edit.commit();
    }
}

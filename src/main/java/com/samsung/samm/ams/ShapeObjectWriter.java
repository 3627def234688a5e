/*
 * Writes and reads a shape object's record (object type 4); the payload is the index of its
 * embedded fill image (or -1) and its position. On reading, the index becomes the content id that
 * pairs the shape with its fill.
 */
package com.samsung.samm.ams;

import android.graphics.PointF;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.ShapeObject;

public class ShapeObjectWriter extends ObjectWriter {
    static final String ENCODE_ID_KEY = "SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY";

    public ShapeObjectWriter(ObjectWriter parent, AmsObject object) {
        super(parent, object);
        type = 4;
    }

    @Override
    public int getSize() {
        return 16;
    }

    @Override
    protected int writePayload(byte[] data, int index, int[] info, int dx, int dy) {
        PointF position = ((ShapeObject) amsObject).getPosition();
        index = StreamUtil.putInt(data, index, amsObject.getInt(ENCODE_ID_KEY, -1));
        index = StreamUtil.putInt(data, index, Float.floatToIntBits(position.x + dx));
        return StreamUtil.putInt(data, index, Float.floatToIntBits(position.y + dy));
    }

    @Override
    protected boolean readPayload(byte[] bytes, int index, int size) {
        if (size < 12) {
            return false;
        }
        int[] v = new int[1];
        index = StreamUtil.getInt(bytes, index, v);
        if (v[0] >= 0) {
            amsObject.putInt(CONTENT_ID_KEY, v[0]);
        }
        index = StreamUtil.getInt(bytes, index, v);
        float x = Float.intBitsToFloat(v[0]);
        StreamUtil.getInt(bytes, index, v);
        ((ShapeObject) amsObject).setPosition(new PointF(x, Float.intBitsToFloat(v[0])));
        return true;
    }
}

/*
 * Writes and reads a group object's record (object type 5); the payload is the number of objects
 * nested in it at any depth, then their records.
 */
package com.samsung.samm.ams;

import android.graphics.Rect;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.GroupObject;

import java.io.IOException;
import java.util.ArrayList;

public class GroupObjectWriter extends ObjectWriter {
    /**
     * Set by both writeData and readPayload, so it holds the count from whichever of the two ran
     * last on this writer.
     */
    private int childCount = 0;

    public GroupObjectWriter(ObjectWriter parent, AmsObject object) {
        super(parent, object);
        type = 5;
    }

    /** The number of objects nested in the group, counted at any depth. */
    public int getChildCount() {
        return childCount;
    }

    @Override
    public byte[] writeData(int[] info, int dx, int dy) throws IOException {
        // info[0] is a counter shared across the whole write, so the group's nested count is what
        // writeObjects adds to it. For example, 10 before and 13 after gives a childCount of 3.
        int before = info[0];
        ArrayList<byte[]> children = new ArrayList<byte[]>();
        if (!AmsFile.writeObjects(((GroupObject) amsObject).getChildren(), children, this, info,
                new Rect(-dx, -dy, -dx, -dy))) {
            return null;
        }
        childCount = info[0] - before;
        // The payload starts at 4 because the child-count int comes first.
        int payload = 4;
        for (byte[] child : children) {
            payload += child.length;
        }
        // Header, then the int N, then the payload. For example, two 41-byte children give a
        // payload of 4 + 82 = 86 and an array of 37 + 4 + 86 = 127 bytes.
        byte[] data = new byte[HEADER_SIZE + 4 + payload];
        int index = writeHeader(data, 0, dx, dy);
        if (index < 0) {
            return null;
        }
        // N includes the count int, which is why readPayload subtracts 4 from the size.
        index = StreamUtil.putInt(data, index, payload);
        index = StreamUtil.putInt(data, index, childCount);
        for (byte[] child : children) {
            System.arraycopy(child, 0, data, index, child.length);
            index += child.length;
        }
        return data;
    }

    @Override
    protected boolean readPayload(byte[] bytes, int index, int size) {
        // The payload must hold at least the child-count int.
        if (size < 4) {
            return false;
        }
        int[] count = new int[1];
        index = StreamUtil.getInt(bytes, index, count);
        // The record is accepted only if the nested records end exactly at the payload's end, so
        // stray or missing bytes fail the read.
        int end = AmsFile.readObjects(((GroupObject) amsObject).getChildren(), count, bytes, index, this, 0);
        childCount = count[0];
        return end == index + size - 4;
    }
}

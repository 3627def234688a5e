/*
 * Writes and reads one drawing object of an AMS file as a record: a header, then the payload as
 * [int N][N bytes]. The header is [int header size][int flags][byte type][int style][int id]
 * [float left, top, right, bottom][int colour]; flags bit 0 says the type byte is present.
 * Subclasses fill the payload; this base writes an empty one and skips any it does not know.
 */
package com.samsung.samm.ams;

import android.graphics.RectF;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.SammData;

import java.io.IOException;

public abstract class ObjectWriter {
    static final int HEADER_SIZE = 37;
    static final String CONTENT_ID_KEY = "SAMM___LIBRARY___CONTENT___ID___KEY";

    protected int type = 0;
    protected int id = -1;
    protected AmsObject amsObject = null;
    protected ObjectWriter parent = null;
    protected RectF rect = null;

    public ObjectWriter() {
    }

    public ObjectWriter(ObjectWriter parent, AmsObject object) {
        setParent(parent);
        amsObject = object;
    }

    public void setParent(ObjectWriter parent) {
        this.parent = parent;
    }

    /** Refuses a null or inverted rectangle. */
    public boolean setRect(RectF newRect) {
        if (newRect == null || newRect.left > newRect.right || newRect.top > newRect.bottom) {
            return false;
        }
        rect = new RectF(newRect);
        return true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Clears per-write state; the id, rectangle and type stay. */
    protected void resetState() {
    }

    /** Payload size: the int N and the N bytes after it. */
    public int getSize() {
        return 4;
    }

    public int getTotalSize() {
        return HEADER_SIZE + getSize();
    }

    /** The record of the object, offset by (dx, dy). */
    public byte[] write(int[] cumulativeObjectCount, int dx, int dy) throws IOException {
        return writeData(cumulativeObjectCount, dx, dy);
    }

    /** Reads the record at offset; returns the bytes it took, or -1. */
    public int read(byte[] bytes, int offset) {
        return readData(bytes, offset);
    }

    public byte[] writeData(int[] info, int dx, int dy) throws IOException {
        resetState();
        byte[] data = new byte[getTotalSize()];
        int index = writeHeader(data, 0, dx, dy);
        if (index < 0) {
            return null;
        }
        index = StreamUtil.putInt(data, index, getSize() - 4);
        return writePayload(data, index, info, dx, dy) == data.length ? data : null;
    }

    /** Writes the payload after N; returns the position after it. */
    protected int writePayload(byte[] data, int index, int[] info, int dx, int dy) throws IOException {
        return index;
    }

    public int readData(byte[] bytes, int offset) {
        int headerSize = readHeader(bytes, offset);
        if (headerSize < 0 || offset + headerSize + 4 > bytes.length) {
            return -1;
        }
        int[] n = new int[1];
        int index = StreamUtil.getInt(bytes, offset + headerSize, n);
        int end = index + n[0];
        if (n[0] < 0 || end > bytes.length || !readPayload(bytes, index, n[0])) {
            return -1;
        }
        return end - offset;
    }

    /** Reads the payload of the given size at index. */
    protected boolean readPayload(byte[] bytes, int index, int size) {
        return true;
    }

    /** Reads the header into this writer and the object; returns the header's length, or -1. */
    public int readHeader(byte[] bytes, int off) {
        if (bytes == null || off < 0 || off + 8 > bytes.length) {
            return -1;
        }
        int[] v = new int[1];
        StreamUtil.getInt(bytes, off, v);
        int headerSize = v[0];
        StreamUtil.getInt(bytes, off + 4, v);
        if ((v[0] & 1) == 0 || headerSize < HEADER_SIZE || off + headerSize > bytes.length) {
            return -1;
        }
        type = bytes[off + 8] & 0xff;
        int pos = StreamUtil.getInt(bytes, off + 9, v);
        int style = v[0];
        pos = StreamUtil.getInt(bytes, pos, v);
        id = v[0];
        float[] r = new float[4];
        for (int i = 0; i < 4; i++) {
            pos = StreamUtil.getInt(bytes, pos, v);
            r[i] = Float.intBitsToFloat(v[0]);
        }
        rect = new RectF(r[0], r[1], r[2], r[3]);
        StreamUtil.getInt(bytes, pos, v);
        if (amsObject != null) {
            amsObject.setStyle(style);
            amsObject.setColor(v[0]);
            if (amsObject instanceof SammData) {
                ((SammData) amsObject).setRect(rect);
            }
        }
        return headerSize;
    }

    /** Writes the header at pos with the rectangle moved by (dx, dy); returns the position after it. */
    public int writeHeader(byte[] buf, int pos, int dx, int dy) {
        if (buf == null || amsObject == null || pos < 0 || pos + HEADER_SIZE > buf.length) {
            return -1;
        }
        RectF r = rect == null ? new RectF() : new RectF(rect);
        r.offset(dx, dy);
        pos = StreamUtil.putInt(buf, pos, HEADER_SIZE);
        pos = StreamUtil.putInt(buf, pos, 1);
        buf[pos++] = (byte) type;
        pos = StreamUtil.putInt(buf, pos, amsObject.getType());
        pos = StreamUtil.putInt(buf, pos, id);
        for (float f : new float[] {r.left, r.top, r.right, r.bottom}) {
            pos = StreamUtil.putInt(buf, pos, Float.floatToIntBits(f));
        }
        return StreamUtil.putInt(buf, pos, amsObject.getColor());
    }
}

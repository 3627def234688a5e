/*
 * The object table section of an AMS file, kept as read so that a save writes it back unchanged.
 */
package com.samsung.samm.ams;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ObjectTable {
    private int type = 0;
    private int param = 0;
    private byte[] data = new byte[0];

    public ObjectTable(String directory, String tempPrefix) {
    }

    public int getType() {
        return type;
    }

    public int getParam() {
        return param;
    }

    public int getSize() {
        return data.length;
    }

    /**
     * The size is checked against the bytes left in the file before allocating, so a damaged size
     * cannot request more than the file holds. The bytes are kept raw.
     */
    public boolean read(RandomAccessFile file, int type, int param, int size) throws IOException {
        if (size < 0 || size > file.length() - file.getFilePointer()) {
            return false;
        }
        data = new byte[size];
        file.readFully(data);
        this.type = type;
        this.param = param;
        return true;
    }

    public boolean write(RandomAccessFile file, int type, int size) throws IOException {
        // Nothing is written unless size equals the held byte count, so callers must pass
        // getSize().
        if (size != data.length) {
            return false;
        }
        file.write(data);
        return true;
    }
}

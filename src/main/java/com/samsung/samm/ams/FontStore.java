/*
 * The font section of an AMS file: [int count] and per font its name as a string.
 */
package com.samsung.samm.ams;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FontStore {
    private final ArrayList<String> names = new ArrayList<String>();

    public int getCount() {
        return names.size();
    }

    /** Reads the section, keeping the names when load is set. */
    public boolean read(RandomAccessFile file, boolean load) throws IOException {
        names.clear();
        int count = StreamUtil.readInt(file);
        for (int i = 0; i < count; i++) {
            int length = StreamUtil.readShort(file);
            char[] chars = new char[length];
            for (int k = 0; k < length; k++) {
                chars[k] = (char) StreamUtil.readShort(file);
            }
            if (load) {
                names.add(new String(chars));
            }
        }
        return true;
    }

    /** Writes the section; returns its byte count. */
    public int write(RandomAccessFile file) throws IOException {
        int written = 4;
        StreamUtil.writeInt(file, names.size());
        for (String name : names) {
            StreamUtil.writeShort(file, name.length());
            for (int i = 0; i < name.length(); i++) {
                StreamUtil.writeShort(file, name.charAt(i));
            }
            written += 2 + name.length() * 2;
        }
        return written;
    }
}

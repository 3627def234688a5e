/*
 * The recorded voice section of an AMS file: [int count] and per recording [int size][bytes].
 * Loaded recordings are kept as temporary files beside the other embedded files.
 */
package com.samsung.samm.ams;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AudioStore {
    private final String basePath;
    private final ArrayList<String> paths = new ArrayList<String>();

    public AudioStore(String directory, String tempPrefix) {
        basePath = directory + tempPrefix + "EmbedVoiceObject";
    }

    public int getCount() {
        return paths.size();
    }

    /** Reads the section, keeping the recordings when load is set and skipping them otherwise. */
    public boolean read(RandomAccessFile file, boolean load) throws IOException {
        paths.clear();
        int count = StreamUtil.readInt(file);
        for (int i = 0; i < count; i++) {
            int size = StreamUtil.readInt(file);
            if (size < 0 || size > file.length() - file.getFilePointer()) {
                return false;
            }
            if (load) {
                String path = basePath + "_" + i;
                if (!StreamUtil.extractToFile(file, path, size)) {
                    return false;
                }
                paths.add(path);
            } else {
                file.skipBytes(size);
            }
        }
        return true;
    }

    /** Writes the section; returns its byte count, or -1 when a recording is missing. */
    public int write(RandomAccessFile file) throws IOException {
        int written = 4;
        StreamUtil.writeInt(file, paths.size());
        for (String path : paths) {
            int size = StreamUtil.getFileSize(path);
            if (size < 0) {
                return -1;
            }
            StreamUtil.writeInt(file, size);
            if (!StreamUtil.appendFile(file, path, size)) {
                return -1;
            }
            written += 4 + size;
        }
        return written;
    }
}

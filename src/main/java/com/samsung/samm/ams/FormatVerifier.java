/*
 * Finds the AMS block in a file. The block is [start marker][header ... data][end marker], where
 * the end marker closes the file and gives the byte count from the header to itself, so the block
 * can follow the bytes of an image file.
 */
package com.samsung.samm.ams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FormatVerifier {
    private static final byte[] START_MAGIC = {'S', 'A', 'M', 'M', 'A', 'M', 'S', '>'};
    private static final byte[] END_MAGIC = {'<', 'S', 'A', 'M', 'M', 'A', 'M', 'S'};
    private static final int END_LENGTH = END_MAGIC.length + 4;

    /** A block marker; the end marker carries the size of what it closes. */
    public static class Marker {
        private final byte[] magic;
        private int size = -1;

        Marker(byte[] magic) {
            this.magic = magic;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public boolean write(RandomAccessFile file) {
            try {
                file.write(magic);
                if (size >= 0) {
                    file.writeInt(size);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private final HeaderInfo header = new HeaderInfo();
    private final Marker startMarker = new Marker(START_MAGIC);
    private final Marker endMarker = new Marker(END_MAGIC);

    public FormatVerifier() {
        endMarker.setSize(0);
    }
    private boolean valid = false;

    public HeaderInfo getHeader() {
        return header;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    /** Checks the file's block and leaves the pointer at its header. */
    public boolean read(RandomAccessFile file) throws IOException {
        long start = locate(file);
        if (start < 0) {
            return false;
        }
        file.seek(start + START_MAGIC.length);
        return true;
    }

    public boolean open(String path) {
        valid = false;
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            valid = locate(file) >= 0;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isValid() {
        return valid;
    }

    /** Where the block of the file at path starts, or -1 when it has none. */
    public static long findStartOffset(String path) throws IOException {
        if (!new File(path).isFile()) {
            return -1;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return locate(file);
        }
    }

    private static long locate(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < START_MAGIC.length + END_LENGTH) {
            return -1;
        }
        byte[] magic = new byte[END_MAGIC.length];
        file.seek(length - END_LENGTH);
        file.readFully(magic);
        int size = file.readInt();
        long start = length - END_LENGTH - size - START_MAGIC.length;
        if (!Arrays.equals(magic, END_MAGIC) || size < 0 || start < 0) {
            return -1;
        }
        file.seek(start);
        file.readFully(magic);
        return Arrays.equals(magic, START_MAGIC) ? start : -1;
    }
}

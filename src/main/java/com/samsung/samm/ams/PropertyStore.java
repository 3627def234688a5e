/*
 * Key/value properties of a SAMM file or object: ints, strings, string arrays and byte arrays.
 * Written as [int total length][int count] and per entry the key, a kind byte and the value.
 */
package com.samsung.samm.ams;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries keep insertion order through the LinkedHashMap, so write emits them in that order.
 * Putting an existing key again replaces its value but keeps its position.
 */
public class PropertyStore {
    private static final int KIND_INT = 1;
    private static final int KIND_STRING = 2;
    private static final int KIND_STRING_ARRAY = 3;
    private static final int KIND_BYTES = 4;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public boolean putInt(String key, int value) {
        return put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        // A key holding another kind of value gives the default, as do the other getters.
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean putStringArray(String key, String[] value) {
        // The array is cloned on put and again on get, so later changes by a caller do not reach
        // the stored copy.
        return put(key, value == null ? null : value.clone());
    }

    public String[] getStringArray(String key, String[] defaultValue) {
        Object v = values.get(key);
        return v instanceof String[] ? ((String[]) v).clone() : defaultValue;
    }

    public boolean putBytes(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    public byte[] getBytes(String key, byte[] defaultValue) {
        Object v = values.get(key);
        return v instanceof byte[] ? ((byte[]) v).clone() : defaultValue;
    }

    /** A null value removes the key; a key longer than 0xffff is refused. */
    private boolean put(String key, Object value) {
        if (key == null || key.length() > 0xffff) {
            return false;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    public int getCount() {
        return values.size();
    }

    /** The bytes write produces. */
    public int getSize() {
        // This counts 8 for the total-length and count ints. Each entry then adds its key plus one
        // kind byte, and then 4 for an int, the string's size, a 4-byte count plus each string, or
        // a 4-byte length plus the bytes.
        int size = 8;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            size += StreamUtil.stringSize(e.getKey()) + 1;
            Object v = e.getValue();
            if (v instanceof Integer) {
                size += 4;
            } else if (v instanceof String) {
                size += StreamUtil.stringSize((String) v);
            } else if (v instanceof String[]) {
                size += 4;
                for (String s : (String[]) v) {
                    size += StreamUtil.stringSize(s);
                }
            } else {
                // Only the four kinds can be stored through the put methods, so anything else here
                // is a byte array.
                size += 4 + ((byte[]) v).length;
            }
        }
        return size;
    }

    /** Writes at off; returns the position after, or -1 when the buffer is too small. */
    public int write(byte[] buf, int off) {
        int size = getSize();
        // The size is computed first so that the buffer check happens before any byte is written.
        if (buf == null || off < 0 || buf.length - off < size) {
            return -1;
        }
        // The stored total length includes its own 4 bytes, and read relies on that.
        int pos = StreamUtil.putInt(buf, off, size);
        pos = StreamUtil.putInt(buf, pos, values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            pos = StreamUtil.putString(buf, pos, e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer) {
                buf[pos++] = KIND_INT;
                pos = StreamUtil.putInt(buf, pos, (Integer) v);
            } else if (v instanceof String) {
                buf[pos++] = KIND_STRING;
                pos = StreamUtil.putString(buf, pos, (String) v);
            } else if (v instanceof String[]) {
                buf[pos++] = KIND_STRING_ARRAY;
                pos = StreamUtil.putInt(buf, pos, ((String[]) v).length);
                for (String s : (String[]) v) {
                    pos = StreamUtil.putString(buf, pos, s);
                }
            } else {
                byte[] bytes = (byte[]) v;
                buf[pos++] = KIND_BYTES;
                pos = StreamUtil.putInt(buf, pos, bytes.length);
                System.arraycopy(bytes, 0, buf, pos, bytes.length);
                pos += bytes.length;
            }
        }
        return pos;
    }

    /**
     * Reads the block at the file pointer, keeping its entries when either flag is set and
     * skipping it otherwise. Returns the bytes consumed, or -1 for a damaged block.
     */
    public int read(RandomAccessFile file, boolean loadAll, boolean loadRequested) throws IOException {
        // The size counts its own 4 bytes, so size - 4 bytes must remain. 8 is the least, covering
        // the length and count ints.
        int size = StreamUtil.readInt(file);
        if (size < 8 || size - 4 > file.length() - file.getFilePointer()) {
            return -1;
        }
        if (!loadAll && !loadRequested) {
            // When skipped, size is still returned so the caller advances past the whole block.
            file.skipBytes(size - 4);
            return size;
        }
        // The buffer is rebuilt with the length prefix so positions match write's layout, with the
        // count at offset 4.
        byte[] buf = new byte[size];
        StreamUtil.putInt(buf, 0, size);
        file.readFully(buf, 4, size - 4);
        try {
            int[] n = new int[1];
            String[] s = new String[1];
            int pos = StreamUtil.getInt(buf, 4, n);
            int count = n[0];
            // Entries are cleared only after the size checks pass. A failure later in the loop
            // leaves the entries read so far.
            values.clear();
            for (int i = 0; i < count; i++) {
                pos = StreamUtil.getString(buf, pos, s);
                String key = s[0];
                // The kind byte is read signed, so any byte that is not 1 to 4 fails the read.
                int kind = buf[pos++];
                if (kind == KIND_INT) {
                    pos = StreamUtil.getInt(buf, pos, n);
                    values.put(key, n[0]);
                } else if (kind == KIND_STRING) {
                    pos = StreamUtil.getString(buf, pos, s);
                    // A null string is stored as an empty string.
                    values.put(key, s[0] == null ? "" : s[0]);
                } else if (kind == KIND_STRING_ARRAY) {
                    pos = StreamUtil.getInt(buf, pos, n);
                    String[] array = new String[n[0]];
                    for (int k = 0; k < array.length; k++) {
                        pos = StreamUtil.getString(buf, pos, s);
                        array[k] = s[0];
                    }
                    values.put(key, array);
                } else if (kind == KIND_BYTES) {
                    pos = StreamUtil.getInt(buf, pos, n);
                    byte[] bytes = new byte[n[0]];
                    System.arraycopy(buf, pos, bytes, 0, bytes.length);
                    pos += bytes.length;
                    values.put(key, bytes);
                } else {
                    return -1;
                }
            }
        } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
            return -1;
        }
        // The result is the bytes consumed, including the 4-byte length prefix.
        return size;
    }
}

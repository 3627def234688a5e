/*
 * Reading and writing the AMS block: big-endian numbers in a file or a byte array, strings as a
 * 16-bit count of UTF-16 units, and whole files copied into or out of the block.
 */
package com.samsung.samm.ams;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class StreamUtil {
    private static final int BUFFER_SIZE = 8192;

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static int readInt(RandomAccessFile file) throws IOException {
        return file.readInt();
    }

    /** Unsigned 16 bits. */
    public static int readShort(RandomAccessFile file) throws IOException {
        return file.readUnsignedShort();
    }

    public static long readLong(RandomAccessFile file) throws IOException {
        return file.readLong();
    }

    public static void writeInt(RandomAccessFile file, int value) throws IOException {
        file.writeInt(value);
    }

    public static void writeShort(RandomAccessFile file, int value) throws IOException {
        file.writeShort(value);
    }

    public static void writeLong(RandomAccessFile file, long value) throws IOException {
        file.writeLong(value);
    }

    /** Copies the next size bytes of the file to path; false on a short read or a write failure. */
    public static boolean extractToFile(RandomAccessFile file, String path, int size) {
        try (OutputStream out = new FileOutputStream(path)) {
            return copy(file, out, size);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** As extractToFile; a path in the app's files folder is written through the context. */
    public static boolean extractToAppFile(RandomAccessFile file, String path, int size, Context context, boolean usesAppDir) {
        if (!usesAppDir) {
            return extractToFile(file, path, size);
        }
        try (OutputStream out = context.openFileOutput(new File(path).getName(), Context.MODE_PRIVATE)) {
            return copy(file, out, size);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(RandomAccessFile file, OutputStream out, int size) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (size > 0) {
            int read = file.read(buffer, 0, Math.min(size, buffer.length));
            if (read <= 0) {
                return false;
            }
            out.write(buffer, 0, read);
            size -= read;
        }
        return true;
    }

    /** Writes exactly size bytes of the file at path; false if it is missing or shorter. */
    public static boolean appendFile(RandomAccessFile file, String path, int size) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            while (size > 0) {
                int read = in.read(buffer, 0, Math.min(size, buffer.length));
                if (read <= 0) {
                    return false;
                }
                file.write(buffer, 0, read);
                size -= read;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's length, or -1 when it is missing. */
    public static int getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? (int) file.length() : -1;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    // Byte array forms: each returns the position after what it read or wrote.

    public static int getShort(byte[] data, int pos, int[] out) {
        out[0] = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
        return pos + 2;
    }

    public static int getInt(byte[] data, int pos, int[] out) {
        out[0] = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8)
                | (data[pos + 3] & 0xff);
        return pos + 4;
    }

    public static int getLong(byte[] data, int pos, long[] out) {
        int[] high = new int[1], low = new int[1];
        getInt(data, pos, high);
        getInt(data, pos + 4, low);
        out[0] = ((long) high[0] << 32) | (low[0] & 0xffffffffL);
        return pos + 8;
    }

    /** A count of 0 reads as null. */
    public static int getString(byte[] data, int pos, String[] out) {
        int[] value = new int[1];
        pos = getShort(data, pos, value);
        int length = value[0];
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            pos = getShort(data, pos, value);
            chars[i] = (char) value[0];
        }
        out[0] = length == 0 ? null : new String(chars);
        return pos;
    }

    public static int putShort(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
        return pos + 2;
    }

    public static int putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
        return pos + 4;
    }

    public static int putLong(byte[] data, int pos, long value) {
        putInt(data, pos, (int) (value >> 32));
        return putInt(data, pos + 4, (int) value);
    }

    /** Null is written as count 0. */
    public static int putString(byte[] data, int pos, String value) {
        int length = value == null ? 0 : value.length();
        pos = putShort(data, pos, length);
        for (int i = 0; i < length; i++) {
            pos = putShort(data, pos, value.charAt(i));
        }
        return pos;
    }

    /** Bytes that putString takes for the value. */
    static int stringSize(String value) {
        return 2 + (value == null ? 0 : value.length() * 2);
    }

    // The names the video record uses for the same operations.

    public static int readInt(byte[] data, int pos, int[] out) {
        return getInt(data, pos, out);
    }

    public static int readShort(byte[] data, int pos, int[] out) {
        return getShort(data, pos, out);
    }

    public static int writeInt(byte[] data, int pos, int value) {
        return putInt(data, pos, value);
    }

    public static int writeShort(byte[] data, int pos, int value) {
        return putShort(data, pos, value);
    }
}

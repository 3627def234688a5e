/*
 * Serializes and restores a video object whose payload is one string, either a file path or a
 * content buffer, chosen by the object's content type. writeData first needs the content id that
 * readData stored in the extras. It then validates the frame through prepareFrame and writes the
 * common header, a 4-byte size, a 2-byte character count, and one 16-bit value per character.
 * readData reverses this layout, so getSize and getContentLength must stay in step with both
 * methods.
 */
package com.samsung.samm.ams;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.SammData;

import java.io.IOException;

public class VideoObject extends ObjectWriter {

    /**
     * This constructor does not assign amsObject, so readData and writeData return their failure
     * values until an object is set.
     */
    public VideoObject() {
        setParent((ObjectWriter) null);
        // Video object type
        type = 6;
    }

    public VideoObject(ObjectWriter parent, AmsObject object) {
        setParent(parent);
        type = 6;
        amsObject = object;
    }

    /**
     * The rect must be non-null and accepted by setRect. File content (type 0) must be a video
     * that getVideoFormat recognizes, and buffer content (type 1) must be non-null; other types
     * skip the content check. The id is set only when every check passes.
     */
    public boolean prepareFrame(int id) throws IOException {
        SammData sammObj = (SammData)amsObject;

        RectF rect = sammObj.getRect();
        if (rect == null) {
            Log.e("SAMMLibraryCore", "Video rect is null");
            return false;
        }

        if(!setRect(rect)) {
            return false;
        }

        // Content type 0: content file, 1: content buffer
        if (sammObj.getContentType() == 0) {
            String content = sammObj.getContentPath();
            if (getVideoFormat(content) == 0) {
                return false;
            }
        } else if (sammObj.getContentType() == 1) {
            String  contentBuffer = sammObj.getContentBuffer();
            if (contentBuffer == null) {
                return false;
            }
        }

        setId(id);
        return true;
    }

    /**
     * Gives the character count that writeData emits and getSize budgets for. For file content the
     * path counts only when the size extra is absent or not positive; a positive value yields 0.
     * No object, no string or an unknown type also yields 0.
     */
    private int getContentLength() {
        if (amsObject == null) {
            return 0;
        }

        String content = null;
        if (amsObject.getContentType() == 0) {
            int contentSize = amsObject.getExtraInt("SAMM___LIBRARY___CONTENT___SIZE___KEY", 0);
            if (contentSize <= 0) {
                SammData sammObj = (SammData)amsObject;
                content = sammObj.getContentPath();
            }
        } else if (amsObject.getContentType() == 1) {
            SammData sammObj = (SammData) amsObject;
            content = sammObj.getContentBuffer();
        }

        if (content != null) {
            return content.length();
        }

        return 0;

    }

    /**
     * Must choose the same string as getContentLength, because writeData copies exactly that many
     * characters from this array.
     */
    private char[] getContentChars() {
        String content = null;
        if (amsObject.getContentType() == 0) {
            SammData sammObj = (SammData)amsObject;
            content = sammObj.getContentPath();
        } else if (amsObject.getContentType() == 1) {
            SammData sammObj = (SammData) amsObject;
            content = sammObj.getContentBuffer();
        }

        if (content != null) {
            return content.toCharArray();
        }

        return null;
    }

    @Override
    protected void resetState() {
        super.resetState();
    }

    /**
     * Payload size without the common header: 4 bytes of size, 2 bytes of count, and 2 bytes per
     * character. A 10-character path gives 4 + 2 + 20 = 26.
     */
    @Override
    public int getSize() {
        int size = 0;

        size += 4;
        size += 2;
        size += getContentLength() * 2;

        return size;
    }

    @Override
    public int readData(byte[] bytes, int offset) {
        int temp = -1;
        if (bytes == null || offset < 0) {
            return -1;
        }

        if (this.amsObject == null) {
            return -1;
        }

        // Get the Common Header Information
        int index = offset;
        temp = readHeader(bytes, index);
        if (temp < 0) {
            return -1;
        }
        index += temp;

        /**
         * 1. Video Size
         * 2. filePath Length
         * 3. filePath
         **/
        // 1) VideoSize
        int[] desc = new int[1];
        SammData sammObj = (SammData)amsObject;
        if (sammObj.getContentType() == 0 ||
                sammObj.getContentType() == 1) {
            // The id is recorded before the payload is parsed, so even an empty record leaves the
            // id that writeData later requires.
            sammObj.putExtraInt("SAMM___LIBRARY___CONTENT___ID___KEY", this.id);
        }
        index = StreamUtil.readInt(bytes, index, desc);
        final int contentSize = desc[0];
        if (contentSize == 0) {
            return index - offset;
        } else if (contentSize < 0) {
            Log.e("SAMMLibraryCore", "SAMM Object Data is Invalid");
            return -1;
        }

        // The declared size counts the bytes after the 4-byte size field. endPos stops the
        // character loop from running past this record.
        final int endPos = index + contentSize;

        // Video File Path
        int filePathLength;
        index = StreamUtil.readShort(bytes, index, desc);
        filePathLength = desc[0];
        if (filePathLength > 0) {
            char[] content = new char[filePathLength];
            int i;
            for (i = 0; i < filePathLength && index < endPos; i++) {
                index = StreamUtil.readShort(bytes, index, desc);
                content[i] = (char)desc[0];
            }

            // Fewer characters fit before endPos than the count announced, so the record is
            // treated as truncated.
            if (i < filePathLength) {
                return -1;
            }

            if (sammObj.getContentType() == 0) {
                sammObj.setContentPath(String.copyValueOf(content));
            } else if (sammObj.getContentType() == 1) {
                sammObj.setContentBuffer(String.copyValueOf(content));
            }
        }

        /* Check Video Data Length */
        if (index - (offset + temp) != getSize()) {
            // The bytes consumed after the header must equal getSize(), which is recomputed from
            // the string just stored. For example, a 10-character path must span exactly 26 bytes.
            return -1;
        }

        return endPos - offset;
    }

    @Override
    public byte[] writeData(int[] info, int offset, int length) throws IOException {
        int index = -1;
        if (this.amsObject == null) {
            return null;
        }

        // File or buffer content needs a valid content id and a prepared frame.
        SammData sammObj = (SammData)this.amsObject;
        // Both content types need the id that readData stored. The default of -1 aborts the write
        // before any buffer is allocated.
        if (sammObj.getContentType() == 0 || sammObj.getContentType() == 1) {
            int id = sammObj.getExtraInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);
            if (id < 0) {
                Log.e("SAMMLibraryCore", "Image ID < 0");
                return null;
            }

            if (!prepareFrame(id)) {
                return null;
            }
        }

        /** reset state */
        resetState();

        // The buffer covers the header plus getSize(). The size field then stores getSize() - 4,
        // which is 22 for a 10-character path; readData adds that value to find endPos.
        byte[] data = new byte[getTotalSize()];
        index = writeHeader(data, 0, offset, length);
        if (index < 0) {
            return null;
        }

        // Content Size
        index = StreamUtil.writeInt(data, index, getSize() - 4);

        // File Path
        final int length1 = getContentLength();
        index = StreamUtil.writeShort(data, index, length1);
        if (length1 > 0) {
            final char[] contentData = getContentChars();
            if (contentData == null) {
                return null;
            }

            for (int i = 0; i < length1; i++) {
                index = StreamUtil.writeShort(data, index, contentData[i]);
            }
        }

        /* Check Video Data Length */
        if (index != getTotalSize()) {
            return null;
        }

        return data;
    }

    /**
     * Returns 0 for an invalid video or an unlisted extension, and otherwise a code from 3 to 7.
     * The code is chosen by the case-insensitive text after the last dot, so "clip.MP4" gives 4. A
     * name without a dot uses the whole path as the extension.
     */
    public static int getVideoFormat(String videoPath) throws IOException {
        int videoFormat = 0;

        if (!isValidVideo(videoPath)) {
            Log.e("SAMMLibraryCore", "Invalid Video File");
            return videoFormat;
        }

        String ext = videoPath.substring(videoPath.lastIndexOf(".") + 1);
        if (ext.compareToIgnoreCase("3gp") == 0) {
            videoFormat = 3;
        } else if (ext.compareToIgnoreCase("mp4") == 0) {
            videoFormat = 4;
        } else if (ext.compareToIgnoreCase("ts") == 0) {
            videoFormat = 5;
        } else if (ext.compareToIgnoreCase("webm") == 0) {
            videoFormat = 6;
        } else if (ext.compareToIgnoreCase("mkv") == 0) {
            videoFormat = 7;
        } else {
            Log.e("SAMMLibraryCore", "Unsupported video file format");
        }

        return videoFormat;
    }

    /**
     * A null path returns false without opening anything. On SDK level 10 or lower, any source
     * that opens counts as valid. Above that level, metadata key 12 must start with "video/" and
     * have more text after it. The finally block releases the retriever on every path, including
     * the early return.
     */
    public static boolean isValidVideo(String videoPath) throws IOException
    {
        boolean isValid = false;
        if (videoPath == null) {
            return isValid;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            if (Build.VERSION.SDK_INT <= 10) {
                return true;
            }

            String mimeType = retriever.extractMetadata(12);
            String mimeTypePrefix = "video/";
            int mimeTypePrefixLength = mimeTypePrefix.length();
            if (mimeType != null && mimeType.indexOf(mimeTypePrefix) == 0 && mimeType.length() > mimeTypePrefixLength) {
                isValid = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }

        return isValid;
    }

}

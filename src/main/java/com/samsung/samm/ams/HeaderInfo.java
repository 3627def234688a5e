/*
 * The header of an AMS block: page and background settings, section sizes and one flag per
 * optional section. The image count, data size and object count are known only after the objects
 * are written, so write records where they lie and AmsFile patches them there.
 */
package com.samsung.samm.ams;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * write and read must handle the same fields in the same order and widths. Changing one without
 * the other shifts every later field.
 */
public class HeaderInfo {
    private int formatVersion, layout, backgroundColor, backgroundAlignment, backgroundOffsetX, backgroundOffsetY,
            backgroundMode, backgroundDataSize, imageCount, dataBitSize, objectCount, tableType, tableParam, tableSize,
            titleLength, titleReserved, encodeMode, pageWidth, pageHeight, playTime, textureType;
    private int appIdFlag, creatorInfoFlag, createdTimeFlag, fontFlag, audioFlag, hypertextFlag, viewportFlag,
            propertyFlag, unrecordedImageFlag, versionFlag, clearImageFlag, reservedFlag, embeddedImageFlag,
            foregroundFlag, thumbnailFlag, videoFlag, appInfoFlag;
    /**
     * These are file-pointer positions captured during write. read does not set them, so they stay
     * 0 until write has run on this instance.
     */
    private long imageCountOffset, dataInfoOffset, objectCountOffset;

    /**
     * The layout is 8 ints, 1 byte, 2 ints, 1 short, 10 ints and 17 flag bytes, which is 32 + 1 +
     * 8 + 2 + 40 + 17 = 100 bytes from the current file pointer.
     */
    public boolean write(RandomAccessFile file) {
        try {
            int[] head = {formatVersion, layout, backgroundColor, backgroundAlignment, backgroundOffsetX, backgroundOffsetY,
                    backgroundMode, backgroundDataSize};
            for (int v : head) {
                file.writeInt(v);
            }
            imageCountOffset = file.getFilePointer();
            // writeByte keeps only the low 8 bits. Because read uses readUnsignedByte, a round
            // trip yields 0 to 255, so 300 would come back as 44.
            file.writeByte(imageCount);
            dataInfoOffset = file.getFilePointer();
            // The data bit size is written twice. read keeps the first copy and discards the
            // second.
            file.writeInt(dataBitSize);
            file.writeInt(dataBitSize);
            objectCountOffset = file.getFilePointer();
            // writeShort keeps the low 16 bits, and read uses readUnsignedShort, so the object
            // count round-trips only within 0 to 65535.
            file.writeShort(objectCount);
            int[] rest = {tableType, tableParam, tableSize, titleLength, titleReserved, encodeMode, pageWidth, pageHeight,
                    playTime, textureType};
            for (int v : rest) {
                file.writeInt(v);
            }
            // Each flag is cast to a byte. Because read assigns those bytes to ints with sign
            // extension, a flag of 200 reads back as -56.
            file.write(new byte[] {(byte) appIdFlag, (byte) creatorInfoFlag, (byte) createdTimeFlag, (byte) fontFlag,
                    (byte) audioFlag, (byte) hypertextFlag, (byte) viewportFlag, (byte) propertyFlag,
                    (byte) unrecordedImageFlag, (byte) versionFlag, (byte) clearImageFlag, (byte) reservedFlag,
                    (byte) embeddedImageFlag, (byte) foregroundFlag, (byte) thumbnailFlag, (byte) videoFlag,
                    (byte) appInfoFlag});
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file pointer must already be at the header's first byte, as FormatVerifier.read leaves
     * it. This consumes the same 100 bytes write produces.
     */
    public boolean read(RandomAccessFile file) {
        try {
            formatVersion = file.readInt();
            layout = file.readInt();
            backgroundColor = file.readInt();
            backgroundAlignment = file.readInt();
            backgroundOffsetX = file.readInt();
            backgroundOffsetY = file.readInt();
            backgroundMode = file.readInt();
            backgroundDataSize = file.readInt();
            imageCount = file.readUnsignedByte();
            dataBitSize = file.readInt();
            // This is the second copy of the data bit size, read only to advance the pointer.
            file.readInt();
            objectCount = file.readUnsignedShort();
            tableType = file.readInt();
            tableParam = file.readInt();
            tableSize = file.readInt();
            titleLength = file.readInt();
            titleReserved = file.readInt();
            encodeMode = file.readInt();
            pageWidth = file.readInt();
            pageHeight = file.readInt();
            playTime = file.readInt();
            textureType = file.readInt();
            // The 17 must match the number of flag bytes that write emits.
            byte[] flags = new byte[17];
            file.readFully(flags);
            appIdFlag = flags[0]; creatorInfoFlag = flags[1]; createdTimeFlag = flags[2]; fontFlag = flags[3];
            audioFlag = flags[4]; hypertextFlag = flags[5]; viewportFlag = flags[6]; propertyFlag = flags[7];
            unrecordedImageFlag = flags[8]; versionFlag = flags[9]; clearImageFlag = flags[10]; reservedFlag = flags[11];
            embeddedImageFlag = flags[12]; foregroundFlag = flags[13]; thumbnailFlag = flags[14]; videoFlag = flags[15];
            appInfoFlag = flags[16];
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These are only meaningful after write, because they point at where write put the image
     * count, the two data size ints and the object count.
     */
    public long getImageCountOffset() { return imageCountOffset; }
    public long getDataInfoOffset() { return dataInfoOffset; }
    public long getObjectCountOffset() { return objectCountOffset; }

    /** Bytes of object data: the stored bit size over 8. */
    public int getDataSize() { return dataBitSize >>> 3; }
    /**
     * The byte count is stored as bits, so 1000 becomes 8000. Sizes above 268435455 overflow the
     * int.
     */
    public void setDataSize(int size) { dataBitSize = size << 3; }
    public int getDataBitSize() { return dataBitSize; }
    /**
     * The bit size is stored as given. getDataSize then drops any remainder, so 8003 bits reads as
     * 1000 bytes.
     */
    public void setDataBitSize(int size) { dataBitSize = size; }

    public void setFormatVersion(int v) { formatVersion = v; }
    public int getLayout() { return layout; }
    public void setLayout(int v) { layout = v; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int v) { backgroundColor = v; }
    public int getBackgroundAlignment() { return backgroundAlignment; }
    public void setBackgroundAlignment(int v) { backgroundAlignment = v; }
    public int getBackgroundOffsetX() { return backgroundOffsetX; }
    public void setBackgroundOffsetX(int v) { backgroundOffsetX = v; }
    public int getBackgroundOffsetY() { return backgroundOffsetY; }
    public void setBackgroundOffsetY(int v) { backgroundOffsetY = v; }
    public int getBackgroundMode() { return backgroundMode; }
    public void setBackgroundMode(int v) { backgroundMode = v; }
    public int getBackgroundDataSize() { return backgroundDataSize; }
    public void setBackgroundDataSize(int v) { backgroundDataSize = v; }
    /**
     * After read this is within 0 to 255, because it came from an unsigned byte.
     */
    public int getImageCount() { return imageCount; }
    public void setImageCount(int v) { imageCount = v; }
    /**
     * After read this is within 0 to 65535, because it came from an unsigned short.
     */
    public int getObjectCount() { return objectCount; }
    public void setObjectCount(int v) { objectCount = v; }
    public int getTableType() { return tableType; }
    public void setTableType(int v) { tableType = v; }
    public int getTableParam() { return tableParam; }
    public void setTableParam(int v) { tableParam = v; }
    public int getTableSize() { return tableSize; }
    public void setTableSize(int v) { tableSize = v; }
    public int getTitleLength() { return titleLength; }
    public void setTitleLength(int v) { titleLength = v; }
    public void setTitleReserved(int v) { titleReserved = v; }
    public int getEncodeMode() { return encodeMode; }
    public void setEncodeMode(int v) { encodeMode = v; }
    public int getPageWidth() { return pageWidth; }
    public void setPageWidth(int v) { pageWidth = v; }
    public int getPageHeight() { return pageHeight; }
    public void setPageHeight(int v) { pageHeight = v; }
    public int getPlayTime() { return playTime; }
    public void setPlayTime(int v) { playTime = v; }
    public int getTextureType() { return textureType; }
    public void setTextureType(int v) { textureType = v; }

    /**
     * The flags are plain accessors. Only the low byte of each value survives write.
     */
    public int getAppIdFlag() { return appIdFlag; }
    public void setAppIdFlag(int v) { appIdFlag = v; }
    public int getCreatorInfoFlag() { return creatorInfoFlag; }
    public void setCreatorInfoFlag(int v) { creatorInfoFlag = v; }
    public int getCreatedTimeFlag() { return createdTimeFlag; }
    public void setCreatedTimeFlag(int v) { createdTimeFlag = v; }
    public int getFontFlag() { return fontFlag; }
    public void setFontFlag(int v) { fontFlag = v; }
    public int getAudioFlag() { return audioFlag; }
    public void setAudioFlag(int v) { audioFlag = v; }
    public int getHypertextFlag() { return hypertextFlag; }
    public void setHypertextFlag(int v) { hypertextFlag = v; }
    public int getViewportFlag() { return viewportFlag; }
    public void setViewportFlag(int v) { viewportFlag = v; }
    public int getPropertyFlag() { return propertyFlag; }
    public void setPropertyFlag(int v) { propertyFlag = v; }
    public int getUnrecordedImageFlag() { return unrecordedImageFlag; }
    public void setUnrecordedImageFlag(int v) { unrecordedImageFlag = v; }
    public int getVersionFlag() { return versionFlag; }
    public void setVersionFlag(int v) { versionFlag = v; }
    public int getClearImageFlag() { return clearImageFlag; }
    public void setClearImageFlag(int v) { clearImageFlag = v; }
    public int getReservedFlag() { return reservedFlag; }
    public void setReservedFlag(int v) { reservedFlag = v; }
    public int getEmbeddedImageFlag() { return embeddedImageFlag; }
    public void setEmbeddedImageFlag(int v) { embeddedImageFlag = v; }
    public int getForegroundFlag() { return foregroundFlag; }
    public void setForegroundFlag(int v) { foregroundFlag = v; }
    public int getThumbnailFlag() { return thumbnailFlag; }
    public void setThumbnailFlag(int v) { thumbnailFlag = v; }
    public int getVideoFlag() { return videoFlag; }
    public void setVideoFlag(int v) { videoFlag = v; }
    public int getAppInfoFlag() { return appInfoFlag; }
    public void setAppInfoFlag(int v) { appInfoFlag = v; }
}

/*
 * Writes and reads an image object's record (object type 3); the payload is the content id that
 * names the image's embedded file.
 */
package com.samsung.samm.ams;

import com.samsung.samm.data.AmsObject;

public class ImageObjectWriter extends ObjectWriter {

    public ImageObjectWriter(ObjectWriter parent, AmsObject object) {
        super(parent, object);
        type = 3;
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    protected void resetState() {
        setId(amsObject.getInt(CONTENT_ID_KEY, -1));
    }

    @Override
    protected int writePayload(byte[] data, int index, int[] info, int dx, int dy) {
        return StreamUtil.putInt(data, index, id);
    }

    @Override
    protected boolean readPayload(byte[] bytes, int index, int size) {
        if (size >= 4) {
            int[] contentId = new int[1];
            StreamUtil.getInt(bytes, index, contentId);
            if (contentId[0] >= 0) {
                amsObject.putInt(CONTENT_ID_KEY, contentId[0]);
            }
        }
        return true;
    }
}

/*
 * Writes and reads a text object's record (object type 1).
 */
package com.samsung.samm.ams;

import com.samsung.samm.data.AmsObject;

public class TextObjectWriter extends ObjectWriter {

    public TextObjectWriter(ObjectWriter parent, AmsObject object) {
        super(parent, object);
        type = 1;
    }
}

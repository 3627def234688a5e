/*
 * Writes and reads a stroke object's record (object type 2).
 */
package com.samsung.samm.ams;

import com.samsung.samm.data.AmsObject;

public class StrokeObjectWriter extends ObjectWriter {

    public StrokeObjectWriter(ObjectWriter parent, AmsObject object) {
        super(parent, object);
        type = 2;
    }
}

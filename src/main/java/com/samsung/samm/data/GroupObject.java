/*
 * Container element built on AmsObject that holds an ordered list of child objects and a numeric
 * group id, which is 1 unless one is given. setStyle accepts only 0 and 100.
 */
package com.samsung.samm.data;

import android.util.Log;

import java.util.LinkedList;

public class GroupObject extends AmsObject {

    private LinkedList<AmsObject> children = null;
    private int groupId;

    public GroupObject() {
        children = new LinkedList<AmsObject>();
        groupId = 1;
    }

    public GroupObject(int id) {
        children = new LinkedList<AmsObject>();
        groupId = id;
    }

    /**
     * Returns the internal list itself, so callers add or remove children directly through it.
     */
    public LinkedList<AmsObject> getChildren() {
        return children;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean setStyle(int newStyle) {
        switch (newStyle) {
            case 0:
            case 100:
                style = newStyle;
                return true;
            default:
                Log.e("SAMMLibrary", "Undefined Group Style : " + newStyle);
                return false;
        }
    }

}

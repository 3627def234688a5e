/*
 * Stand-in for the vendor SDK's smart clip meta tag: one typed value (plain_text, url, ...).
 */
package com.samsung.android.sdk.look.smartclip;

public class SlookSmartClipMetaTag {
    private final String mType;
    private final String mValue;

    public SlookSmartClipMetaTag(String type, String value) {
        mType = type;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}

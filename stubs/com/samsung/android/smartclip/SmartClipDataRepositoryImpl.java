/*
 * Stand-in for the gesture service's smart clip data: the meta tags, content rectangle and window
 * of what lies under the pen. It records the image the clip session saved (setCapturedImage).
 */
package com.samsung.android.smartclip;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;

public class SmartClipDataRepositoryImpl implements Parcelable {
    private final SmartClipMetaTagArrayImpl mTags = new SmartClipMetaTagArrayImpl();
    private final Rect mContentRect = new Rect();
    private final int mWindowLayer;
    private final String mContentType;
    private final String mAppPackageName;
    private String mCapturedImagePath;
    private int mCapturedImageType = -1;

    public SmartClipDataRepositoryImpl(Rect contentRect, int windowLayer, String contentType,
            String appPackageName) {
        if (contentRect != null) {
            mContentRect.set(contentRect);
        }
        mWindowLayer = windowLayer;
        mContentType = contentType;
        mAppPackageName = appPackageName;
    }

    public void addMetaTag(SlookSmartClipMetaTag tag) {
        mTags.add(tag);
    }

    public SlookSmartClipMetaTagArray getAllMetaTag() {
        return mTags;
    }

    /** The tags of one type; empty, never null, when there are none. */
    public SlookSmartClipMetaTagArray getMetaTag(String type) {
        SlookSmartClipMetaTagArray out = new SlookSmartClipMetaTagArray();
        for (SlookSmartClipMetaTag tag : mTags) {
            if (tag.getType().equals(type)) {
                out.add(tag);
            }
        }
        return out;
    }

    public Rect getContentRect() {
        return mContentRect;
    }

    public int getWindowLayer() {
        return mWindowLayer;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setCapturedImage(String path, int type) {
        mCapturedImagePath = path;
        mCapturedImageType = type;
    }

    public String getCapturedImagePath() {
        return mCapturedImagePath;
    }

    public int getCapturedImageType() {
        return mCapturedImageType;
    }

    public void dump(boolean all) {
        Log.d("SmartClipDataRepository", "rect=" + mContentRect + " tags=" + mTags.size());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mContentRect, flags);
        dest.writeInt(mWindowLayer);
        dest.writeString(mContentType);
        dest.writeString(mAppPackageName);
        dest.writeInt(mTags.size());
        for (SlookSmartClipMetaTag tag : mTags) {
            dest.writeString(tag.getType());
            dest.writeString(tag.getValue());
        }
    }

    public static final Creator<SmartClipDataRepositoryImpl> CREATOR = new Creator<SmartClipDataRepositoryImpl>() {
        @Override
        public SmartClipDataRepositoryImpl createFromParcel(Parcel in) {
            SmartClipDataRepositoryImpl repository = new SmartClipDataRepositoryImpl(
                    in.readParcelable(Rect.class.getClassLoader(), Rect.class), in.readInt(),
                    in.readString(), in.readString());
            for (int i = in.readInt(); i > 0; i--) {
                repository.addMetaTag(new SlookSmartClipMetaTag(in.readString(), in.readString()));
            }
            return repository;
        }

        @Override
        public SmartClipDataRepositoryImpl[] newArray(int size) {
            return new SmartClipDataRepositoryImpl[size];
        }
    };
}

/*
 * Stand-in for the gesture service's meta tag list implementation.
 */
package com.samsung.android.smartclip;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;

public class SmartClipMetaTagArrayImpl extends SlookSmartClipMetaTagArray {
}

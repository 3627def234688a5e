/*
 * Stand-in for the vendor SDK's list of smart clip meta tags.
 */
package com.samsung.android.sdk.look.smartclip;

import java.util.ArrayList;

public class SlookSmartClipMetaTagArray extends ArrayList<SlookSmartClipMetaTag> {
}

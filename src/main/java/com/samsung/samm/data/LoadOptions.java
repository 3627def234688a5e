/*
 * What a partial AmsFile.load reads: each flag opts one section in. A load with options skips the
 * objects and images whatever the flags say.
 */
package com.samsung.samm.data;

public class LoadOptions {
    public boolean loadTitle = false;
    public boolean loadChatInfo = false;
    public boolean loadCreatorInfo = false;
    public boolean loadCreatedTime = false;
    public boolean loadHypertext = false;
    public boolean loadViewport = false;
    public boolean loadProperties = false;
    public boolean loadVersion = false;
    public boolean loadForeground = false;
    public boolean loadThumbnail = false;
    public boolean loadAppInfo = false;
}

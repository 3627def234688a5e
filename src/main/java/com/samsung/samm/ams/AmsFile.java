/*
 * Reads and writes one AMS drawing document: a start marker, a header of flags and sizes, a block
 * of serialized objects, then a chain of optional sections such as background, embedded images,
 * object table, text fields, fonts, audio, properties, images, videos, texture loop and app info,
 * closed by an end marker. load() resets all state, then walks these sections in the same fixed
 * order that save() writes them. Embedded images and videos are extracted into temp files named
 * with a per-instance prefix, and objects are linked to those files through a content-id property.
 * save() renumbers content ids to dense slot indexes before writing, writes each flagged section,
 * patches counts and lengths it only learns later, and then maps the ids back. The temp directory,
 * prefix and stores are state shared by all calls on an instance, and the application id fields
 * are static and so shared by every instance.
 */
package com.samsung.samm.ams;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.samm.data.AmsObject;
import com.samsung.samm.data.AppInfo;
import com.samsung.samm.data.GroupObject;
import com.samsung.samm.data.ImageObject;
import com.samsung.samm.data.LoadOptions;
import com.samsung.samm.data.SammData;
import com.samsung.samm.data.ShapeObject;
import com.samsung.samm.data.StrokeObject;
import com.samsung.samm.data.TextObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Each instance builds its temp prefix once in the constructor, so every file it extracts shares
 * one name stem, and deleteTempFiles() later matches that stem.
 */
public class AmsFile
{
    /**
     * Only mode 0 leads to object data being decoded or written; modes 1 and 2 make load() and
     * save() return false, except a load with options that returns early on mode 2.
     */
    private int encodeMode = 0;   // raw data

    /**
     * load() sets this to null once the header is read, and save() replaces it with a fresh
     * 30-byte array after the header is written.
     */
    private byte[] headerBuffer = new byte[30];   // Reserved Data with 30 Bytes;

    /**
     * Top-level objects as read or as edited by callers; groups keep their children inside, so
     * code that needs every image, shape or video goes through flatObjects instead.
     */
    private LinkedList<AmsObject> objects = null;

    /**
     * Rebuilt by flattenObjects() at the start of save() and after the object block in load(); it
     * holds only type-2 images, shapes and SammData of type 0 or 1, so the id passes never see
     * text or strokes.
     */
    private LinkedList<AmsObject> flatObjects = null;    // Objects excluding group object.

    /**
     * 255 slots that save() uses to give each distinct image content id a dense index; 255 is also
     * the cap, because the image count is patched into the header as a single byte.
     */
    private ImageSlot[] imageSlots = null;

    /**
     * Same 255-slot scheme for videos; a video slot's type holds the format code that
     * videoFileName() understands, and its size holds the stored content size.
     */
    private ImageSlot[] videoSlots = null;

    /**
     * Texture loop section state: texture type 5 in the header means looping, 4 means not; the two
     * flags and loopCount are stored as short, short, int after the loop image.
     */
    private boolean isLooping = false;
    private boolean hasPrimaryFlag = false;
    private boolean hasSecondaryFlag = false;
    private int loopCount = 0;

    /**
     * Key/value store written as the property section; it also holds the tag list and the
     * foreground angle under fixed keys, so those are saved only through this section.
     */
    private PropertyStore propertyStore = null;

    /**
     * Copy of the tag string array from the property store, refreshed only when load() finds a
     * property section that contains tags.
     */
    private LinkedList<String> tags = null;

    /**
     * Written into the header only by a non-new save; resetFormat() puts it back to 1.
     */
    private int formatVersion = 1;

    private int layoutType = 0;

    private int cursor = 0;
    /**
     * Byte length of the object block from the last save; the header stores it twice as a bit
     * count, that is this value shifted left by three.
     */
    private int dataSize = 0;
    private int imageIdCounter = 0;
    /**
     * load() raises nextImageId and nextVideoId to one above the largest shape and video content
     * ids it sees; reset() and resetSlots() return them to 0.
     */
    private int nextImageId = 0;
    private int nextVideoId = 0;
    /**
     * Number of image slots in use: counted by prepareImageSlots() on save or taken from the
     * header on load, and the loop bound of the embedded image section.
     */
    private int imageCount = 0;
    /**
     * Number of shapes that carry a content id, set by assignEncodeIds(); it decides the
     * embedded-image flag and the entry count of the fill image section.
     */
    private int embeddedCount = 0;
    /**
     * Number of filled video slots from prepareVideoSlots(); zero turns the video flag off.
     */
    private int videoCount = 0;
    /**
     * When true, save() writes every video entry with a zero data length and only its thumbnail.
     */
    private boolean skipEmbed = false;
    /**
     * The page size goes into the header, while the bitmap size below is what the foreground and
     * thumbnail stores receive when a bitmap is saved.
     */
    private int pageWidth;
    private int pageHeight;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Slot record shared by images and videos; id -1 marks an unused slot, and a non-null path
     * replaces the default embed file name when slot data is written.
     */
    public class ImageSlot
    {
        private int size = 0;
        private int id = -1;
        private int type = 0;
        private String path = null;

        public int getSize()
        {
            return size;
        }

        public void setSize(int size)
        {
            this.size = size;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path = path;
        }
    }

    /**
     * Title stored as a count of 16-bit units followed by the units; save() takes its length into
     * the header, so it must be non-null whenever that length is non-zero.
     */
    private String titleText;
    /**
     * Static, so every instance writes the same application id and version pair; setAppId()
     * validates the values before replacing them.
     */
    private static String appId = "SAMM Sample Application";
    private static int appVersionMajor = 1;
    private static int appVersionMinor = 0;
    private static String appPatchVersion = "SDK";

    /**
     * On load these four receive the application-id section: its name string, its two version
     * shorts and its patch string, in that order, since that is the layout save() writes there.
     */
    private String chatName = null;
    private int chatType = 0;
    private int chatSubtype = 0;
    private String creatorName = null;

    /**
     * Creator contact strings plus a flag for an extracted author image; any non-empty string or
     * the image makes a non-new save emit the creator section.
     */
    private String creatorUrl = null;
    private String creatorEmail = null;
    private String creatorPhone = null;
    private boolean hasAuthorImage = false;

    /**
     * Milliseconds since the epoch: save() sets it to the current time just before writing it, and
     * load() reads it back when options allow.
     */
    private long createdTime = 0;

    /**
     * Font and audio data each own a section and read or write it themselves given the open file.
     */
    private AudioStore audioStore;
    private FontStore fontStore;

    /**
     * Hyperlink string, limited by setHypertext() to 0xffff characters because its length is saved
     * as a 16-bit count.
     */
    private String hypertext = null;

    /**
     * Viewport origin; every non-new save writes it as a 12-byte block whose first int is the
     * length 8.
     */
    private int viewportX = 0;
    private int viewportY = 0;

    /**
     * True once load() has extracted the unrecorded-object image to its temp path; save() then
     * copies that file back into the document.
     */
    private boolean hasUnrecordedImage = false;

    /**
     * Version string of the version section: a non-new save sets it to the current constant before
     * writing, and load() replaces it with the stored one or a fixed marker for files without the
     * section.
     */
    private String version = null;

    /**
     * Reads and checks the start marker and hands out the header object, which is why reset()
     * replaces both together.
     */
    private FormatVerifier formatVerifier;
    private HeaderInfo header;

    /**
     * Image stores backed by per-instance temp files; keepBackground and clearEnabled are passed
     * to the background and clear stores when they are built.
     */
    private ImageStore backgroundImage;
    private ImageStore foregroundImage;
    private ImageStore clearImage;
    private ImageStore textureImage;

    private ImageStore thumbnailImage;
    /**
     * Object table section, whose type, parameter and size are header fields; a negative size
     * makes save() fail.
     */
    private ObjectTable objectTable;

    /**
     * Optional application record: non-null makes save() emit the app info section, and load()
     * leaves it null unless that section is present and loaded.
     */
    private AppInfo appInfo = null;
    private int playTime = 0;

    /**
     * Time stamp followed by a fixed marker; every temp file name of this instance starts with it.
     */
    private String tempPrefix = null;
    private String directory = null;
    private String backgroundPath = null;
    private String foregroundPath = null;
    private String clearPath = null;
    private String texturePath = null;
    private String thumbnailPath = null;
    private String embedPath = null;
    private String embedVoicePath = null;
    private String tempAmsPath = null;
    private String authorImagePath = null;
    private String unrecordedImagePath = null;

    /**
     * Chosen by the caller: without keepBackground, layouts 3 and 4 are saved as 0; without
     * clearEnabled the clear image is never flagged for saving.
     */
    private boolean keepBackground = true;
    private boolean clearEnabled = true;

    private Context context = null;
    /**
     * True when the app's private files directory is used, so deletion goes through
     * Context.deleteFile() with a bare file name instead of a full path.
     */
    private boolean usesAppDir = false;

    /**
     * Builds every temp path from the directory and the prefix, then resets state. A non-null
     * dirPath is joined to file names without adding a separator, so it must already end with one;
     * a null dirPath needs a non-null context.
     */
    public AmsFile(Context context, String dirPath, boolean keepBackground, boolean clearEnabled)
    {
        tempPrefix = StreamUtil.getTimeStamp() + "SPenSDKTemp";
        if (dirPath != null) {
            directory = dirPath;
            File tempDir = new File(directory);
            tempDir.mkdirs();
            usesAppDir = false;
        } else {
            // getFilesDir() gives no trailing separator, so one is appended here before the names
            // are joined.
            directory = context.getFilesDir() + "/";
            usesAppDir = true;
        }
        // Each store gets its own fixed name after the prefix, so data extracted by two instances
        // stays apart as long as their prefixes differ.
        backgroundPath = directory + tempPrefix + "UpdatedAMSBGImage";
        foregroundPath = directory + tempPrefix + "UpdatedAMSFGImage";
        clearPath = directory + tempPrefix + "UpdatedAMSClearImage";
        texturePath = directory + tempPrefix + "UpdatedAMSTextureImage";
        thumbnailPath = directory + tempPrefix + "UpdatedAMSThumbnailImage";
        embedPath = directory + tempPrefix + "Embed";
        embedVoicePath = directory + tempPrefix + "EmbedVoiceObject";

        tempAmsPath = directory + tempPrefix + "TempAMS.ams";

        authorImagePath = directory + tempPrefix + "TempAuthorImage.png";
        unrecordedImagePath = directory + tempPrefix + "TempUnrecordedObjectImage.png";
        this.keepBackground = keepBackground;
        this.clearEnabled = clearEnabled;
        this.context = context;
        // reset() must come last because it builds the stores from the paths and flags assigned
        // above.
        reset();
    }

    // Reset the header information for file open.
    private void reset()
    {
        // The header object comes from the verifier, so replacing the verifier and then fetching
        // its header keeps load() from reading into a header left by an earlier call.
        formatVerifier = new FormatVerifier();
        header = formatVerifier.getHeader();
        // Stores are recreated rather than cleared, so files extracted by an earlier load stay on
        // disk until one of the temp cleanups runs.
        objects = new LinkedList<AmsObject>();
        resetSlots();
        backgroundImage = new ImageStore(backgroundPath, keepBackground);
        foregroundImage = new ImageStore(foregroundPath, true);
        clearImage = new ImageStore(clearPath, clearEnabled);
        textureImage = new ImageStore(texturePath, true);

        isLooping = false;
        hasPrimaryFlag = false;
        hasSecondaryFlag = false;
        loopCount = 0;

        thumbnailImage = new ImageStore(thumbnailPath, true);
        objectTable = new ObjectTable(directory, tempPrefix);
        audioStore = new AudioStore(directory, tempPrefix);
        fontStore = new FontStore();
        propertyStore = new PropertyStore();
        tags = new LinkedList<String>();

        resetFormat();

        cursor = 0;
        pageWidth = 0;
        pageHeight = 0;
        dataSize = 0;
        imageIdCounter = 0;
        nextImageId = 0;
        nextVideoId = 0;
        titleText = null;

        chatName = null;
        chatType = 0;
        chatSubtype = 0;
        creatorName = null;

        creatorUrl = null;
        creatorEmail = null;
        creatorPhone = null;
        hasAuthorImage = false;

        createdTime = 0;
        hypertext = null;

        viewportX = 0;
        viewportY = 0;
        hasUnrecordedImage = false;

        playTime = 0;
        // Version holds the current format constant until a load replaces it.
        version = "1.7c";
    }

    // Delete temporary files from the storage.
    public boolean deleteTempFiles()
    {
        // Lists the temp directory and deletes each regular file whose name contains this
        // instance's prefix anywhere; the result is true whenever the listing succeeded, even if a
        // deletion fails, and false when the directory cannot be listed.
        String[] tempFileNames = new File(directory).list();
        boolean result = false;
        if (tempFileNames != null) {
            String tempPrefixString = tempPrefix;
            for (int i = 0; i < tempFileNames.length; i++) {
                String fileName = tempFileNames[i];
                String tempFileName = directory + fileName;
                File tempFile = new File(tempFileName);
                if (tempFile.isFile() && fileName.indexOf(tempPrefixString) >= 0) {
                    // Files in the app's files directory are removed by bare name through the
                    // context; any other directory uses the full path.
                    if (usesAppDir) {
                        context.deleteFile(fileName);
                    } else {
                        StreamUtil.deleteFile(tempFileName);
                    }
                }
            }
            result = true;
        }

        return result;
    }

    // Delete temporary files that are older than one day.
    public boolean deleteExpiredTempFiles()
    {
        // Unlike deleteTempFiles(), this matches the fixed marker rather than this instance's
        // prefix, so it also removes old temp files of other instances in the same directory.
        String[] tempFileNames = new File(directory).list();
        boolean result = false;
        if (tempFileNames != null) {
            String tempPrefixString = tempPrefix;
            for (int i = 0; i < tempFileNames.length; i++) {
                String fileName = tempFileNames[i];
                String tempFileName = directory + fileName;
                File tempFile = new File(tempFileName);

                // A name must be longer than this instance's prefix to be considered; the text
                // before the marker is taken as a millisecond time stamp.
                if (tempFile.isFile() && fileName.length() > tempPrefixString.length()) {
                    int idx = fileName.indexOf("SPenSDKTemp");
                    if (idx >= 0) {
                        String timeStamp = fileName.substring(0, idx);

                        try {
                            long time = System.currentTimeMillis();
                            // Example: with the current time T and a stamp of T minus 3,600,000,
                            // the difference is one hour, below the 86,400,000 ms of a day, so the
                            // file is kept; a stamp that does not parse as a long is also kept.
                            long prefixTime = Long.parseLong(timeStamp);
                            long diffTime = time - prefixTime;

                            if (diffTime < 1000 * 60 * 60 * 24) {
                                continue;
                            }
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            continue;
                        }

                        // Same two deletion routes as deleteTempFiles().
                        if (usesAppDir) {
                            context.deleteFile(fileName);
                        } else {
                            StreamUtil.deleteFile(tempFileName);
                        }
                    }
                }
            }
            result = true;
        }

        return result;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Returns 0 for null; the length helpers below follow this pattern so header flags treat null
     * and empty strings alike.
     */
    private int versionLength()
    {
        int len = 0;
        if (version != null) {
            len = version.length();
        }
        return len;
    }

    /**
     * Returns the live list, so callers edit the document in place and save() serializes whatever
     * it then holds.
     */
    public LinkedList<AmsObject> getObjects()
    {
        return objects;
    }

    public void clearObjects()
    {
        objects.clear();
    }

    public void resetFormat()
    {
        setFormatVersion(1);
        setLayoutType(0);
    }

    public void setFormatVersion(int version)
    {
        formatVersion = version;
    }

    public void setLayoutType(int type)
    {
        layoutType = type;
    }

    /**
     * Reports the count stored in the header, i.e. the value from the last load or save, not the
     * current size of the object list.
     */
    public int getObjectCount()
    {
        return header.getObjectCount();
    }

    public void setPageWidth(int width)
    {
        pageWidth = width;
    }

    public int getPageWidth()
    {
        return pageWidth;
    }

    public void setPageHeight(int height)
    {
        pageHeight = height;
    }

    public int getPageHeight()
    {
        return pageHeight;
    }

    public void setBitmapWidth(int width)
    {
        bitmapWidth = width;
    }

    public int getBitmapWidth()
    {
        return bitmapWidth;
    }

    public void setBitmapHeight(int height)
    {
        bitmapHeight = height;
    }

    public int getBitmapHeight()
    {
        return bitmapHeight;
    }

    /**
     * Store type of the background, the value a non-new save copies into the header layout.
     */
    public int getBackgroundType()
    {
        return backgroundImage.getType();
    }

    /**
     * Layouts 3 and 4 count as full-page; these are the same two that save() turns into 0 when the
     * background is not kept.
     */
    public boolean isFullPageLayout()
    {
        int layout = header.getLayout();
        if (layout == 3 || layout == 4) {
            return true;
        }
        return false;
    }

    public int getBackgroundHeight()
    {
        return backgroundImage.getHeight();
    }

    public String getBackgroundPath()
    {
        return backgroundImage.getPath();
    }

    /**
     * The bitmap size, not the page size, is passed to the store.
     */
    public boolean saveForegroundImage(Bitmap bitmap)
    {
        return foregroundImage.saveBitmap(bitmap, bitmapWidth, bitmapHeight);
    }

    public String getForegroundPath()
    {
        return foregroundImage.getPath();
    }

    public void clearForeground()
    {
        // Type 0 keeps the foreground out of the next save, since the flag is set only for type 4.
        foregroundImage.setType(0);
    }

    public void setForegroundAngle(int angle)
    {
        // Stored as a property, so it reaches the file through the property section.
        propertyStore.putInt("SAMM___LIBRARY___FG___IMAGE___ANGLE___KEY", angle);
    }

    public boolean saveThumbnail(Bitmap bitmap)
    {
        return thumbnailImage.saveBitmap(bitmap, bitmapWidth, bitmapHeight);
    }

    public String getThumbnailPath()
    {
        return thumbnailImage.getPath();
    }

    public void clearThumbnail()
    {
        // Type 0 keeps the thumbnail out of the next save.
        thumbnailImage.setType(0);
    }

    public boolean isSupportedVersion() {
        // Table types 2 to 11 inclusive are accepted; 1 or 12, for example, are not.
        int version = this.header.getTableType();
        if (version >= 2 && version <= 11) {
            return true;
        }
        return false;
    }

    public int getAudioCount()
    {
        return audioStore.getCount();
    }

    /**
     * Example: base "B" and index 3 give "B_Image_3.png"; load() extracts slot i to this name, and
     * save() falls back to it when a slot has no path.
     */
    public static String imageFileName(String base, int idx)
    {
        return base + "_Image_" + idx + ".png";
    }

    /**
     * Fill images for shapes use the same pattern with "_Fill_", e.g. base "B" and index 0 give
     * "B_Fill_0.png".
     */
    public static String fillFileName(String base, int idx)
    {
        return base + "_Fill_" + idx + ".png";
    }

    /**
     * Maps the stored format code to an extension: codes 3 to 7 give .3gp, .mp4, .ts, .webm and
     * .mkv, and any other code gives null, which load() treats as an error. Example: base "B",
     * index 2, code 4 gives "B_Video_2.mp4".
     */
    public static String videoFileName(String base, int idx, int ext)
    {
        String filename = base + "_Video_" + idx;
        switch (ext) {
            case 3:
                filename += ".3gp";
                break;

            case 4:
                filename += ".mp4";
                break;

            case 5:
                filename += ".ts";
                break;

            case 6:
                filename += ".webm";
                break;

            case 7:
                filename += ".mkv";
                break;

            default:
                return null;
        }
        return filename;
    }

    /**
     * Uses the same stem as videoFileName(), so a video and its thumbnail differ only in
     * extension.
     */
    public static String videoThumbnailName(String base, int idx)
    {
        String filename = base + "_Video_" + idx;
        filename += ".png";
        return filename;
    }

    public String getTitleText()
    {
        return titleText;
    }

    private int titleLength()
    {
        int len = 0;
        if (titleText != null) {
            len = titleText.length();
        }
        return len;
    }

    /**
     * Static and shared by all instances. The id must be non-empty and both versions within
     * 0..0xffff because save() writes them as 16-bit values; a major version of 70000, for
     * example, is rejected with false and nothing changes. A null patch version is allowed and
     * saves as length 0.
     */
    public static boolean setAppId(String newAppId, int majorVersion, int minorVersion, String patchVersion)
    {
        if (newAppId != null && newAppId.length() > 0) {
            if (majorVersion < 0 || majorVersion > 0xffff || minorVersion < 0 || minorVersion > 0xffff) {
                Log.e("SAMMLibraryCore", "setAMSAppID Parameter is out of range!!! (VerMajor:" + majorVersion + ", VerMinor:"
                        + minorVersion + ")");
                return false;
            }
            // Length limits follow because every string is saved with a 16-bit unit count.
            if (newAppId.length() > 0xffff) {
                Log.e("SAMMLibraryCore", "setAMSAppID: App ID Name string length is out of bound!!!");
                return false;
            }
            if (patchVersion != null) {
                if (patchVersion.length() > 0xffff) {
                    Log.e("SAMMLibraryCore", "setAMSAppID: Patch Version string length is out of bound!!!");
                    return false;
                }
            }
            appId = newAppId;
            appVersionMajor = majorVersion & 0xffff;
            appVersionMinor = minorVersion & 0xffff;
            appPatchVersion = patchVersion;
            return true;
        }
        Log.e("SAMMLibraryCore", "setAMSAppID: App ID Name string is invalid!!!");
        return false;

    }

    public static String getAppId()
    {
        return appId;
    }

    private int appIdLength()
    {
        int len = 0;
        if (appId != null) {
            len = appId.length();
        }
        return len;
    }

    private int patchVersionLength()
    {
        int len = 0;
        if (appPatchVersion != null) {
            len = appPatchVersion.length();
        }
        return len;
    }

    public String getChatName()
    {
        return chatName;
    }

    public int getChatType()
    {
        return chatType;
    }

    public int getChatSubtype()
    {
        return chatSubtype;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public String getCreatorUrl()
    {
        return creatorUrl;
    }

    public String getCreatorEmail()
    {
        return creatorEmail;
    }

    public String getCreatorPhone()
    {
        return creatorPhone;
    }

    /**
     * Decodes from the temp file only when the last load extracted an author image; otherwise
     * null.
     */
    public Bitmap getAuthorImage()
    {
        return hasAuthorImage ? BitmapUtils.loadBitmap(authorImagePath, null, true) : null;
    }

    private int creatorUrlLength()
    {
        int len = 0;
        if (creatorUrl != null) {
            len = creatorUrl.length();
        }
        return len;
    }

    private int creatorEmailLength()
    {
        int len = 0;
        if (creatorEmail != null) {
            len = creatorEmail.length();
        }
        return len;
    }

    private int creatorPhoneLength()
    {
        int len = 0;
        if (creatorPhone != null) {
            len = creatorPhone.length();
        }
        return len;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public int getPlayTime()
    {
        return playTime;
    }

    /**
     * Null is accepted and clears the link; a string longer than 0xffff characters is refused and
     * the old value stays.
     */
    public boolean setHypertext(String url)
    {
        if (url != null) {
            if (url.length() > 0xffff) {
                Log.e("SAMMLibraryCore", "setAMSHypertext: Hypertext string length is out of bound!!!");
                return false;
            }
        }
        hypertext = url;
        return true;
    }

    public String getHypertext()
    {
        return hypertext;
    }

    private int hypertextLength()
    {
        int len = 0;
        if (hypertext != null) {
            len = hypertext.length();
        }
        return len;
    }

    public int getViewportX()
    {
        return viewportX;
    }

    public int getViewportY()
    {
        return viewportY;
    }

    /**
     * Returns the encode mode taken from the header.
     */
    public int getHeaderFlag()
    {
        return header.getEncodeMode();
    }

    public AppInfo getAppInfo()
    {
        return appInfo;
    }

    public void setAppInfo(AppInfo info)
    {
        appInfo = info;
    }

    /**
     * Read from the property store, not from the tags field.
     */
    public String[] getTags()
    {
        return propertyStore.getStringArray("SAMM___LIBRARY___TAG___KEY", (String[])null);
    }

    /**
     * These accessors pass straight through to the property store, whose content is written only
     * when it holds at least one entry.
     */
    public boolean putString(String key, String value)
    {
        return propertyStore.putString(key, value);
    }

    public String getString(String key, String defaultValue)
    {
        return propertyStore.getString(key, defaultValue);
    }

    public boolean putStringArray(String key, String[] value)
    {
        return propertyStore.putStringArray(key, value);
    }

    public String[] getStringArray(String key, String[] defaultValue)
    {
        return propertyStore.getStringArray(key, defaultValue);
    }

    public boolean putInt(String key, int value)
    {
        return propertyStore.putInt(key, value);
    }

    public int getInt(String key, int defaultValue)
    {
        return propertyStore.getInt(key, defaultValue);
    }

    public boolean putBytes(String key, byte[] bytes)
    {
        return propertyStore.putBytes(key, bytes);
    }

    public byte[] getBytes(String key, byte[] defaultValue)
    {
        return propertyStore.getBytes(key, defaultValue);
    }

    /**
     * Opens the path with a separate verifier, so no instance state is touched.
     */
    public static boolean isValidFile(String filePath)
    {
        FormatVerifier verifier = new FormatVerifier();
        if (!verifier.open(filePath)) {
            return false;
        }
        return verifier.isValid();
    }

    // Load an AMS file.
    public boolean load(String path, LoadOptions config, int attachMaxSize, int headerFlag, String version, boolean isRunningLowOnMemory)
    {
        // Sections must be consumed in exactly the order save() writes them, because each one is
        // found only by reading or skipping the one before. A null config means a full load; with
        // config, sections are skipped by their stored length unless config's own switch asks for
        // them.
        if (path == null) return false;
        // reset() runs before the existence check, so even a failed load leaves the instance
        // empty.
        reset();
        RandomAccessFile file = null;
        try {
            File tempAmsFile = new File(path);
            if (!tempAmsFile.exists()) {
                return false;
            }
            file = new RandomAccessFile(tempAmsFile, "r");
            resetSlots();

            // The verifier reads the start marker area, then the header reads its fields; failure
            // of either ends at the final return false.
            if (formatVerifier.read(file)) { // read the header

                if (header.read(file)) { // read the reserved 30 bytes
                    encodeMode = header.getEncodeMode();
                    // Header-only case: with options and encode mode 2 nothing past the header is
                    // read and the call reports success.
                    if (config != null && encodeMode == 2) {
                        return true;
                    }
                    headerBuffer = null;

                    // Modes 1 and 2 skip the whole body and reach the final return false; every
                    // other mode value is parsed from here.
                    if (!(encodeMode == 1 || encodeMode == 2)) {
                        setPageWidth(header.getPageWidth());
                        setPageHeight(header.getPageHeight());
                        playTime = header.getPlayTime();

                        // Objects are decoded only on a full load, and not when headerFlag is 1
                        // while the file has a foreground image; in those cases the block is
                        // skipped by the header's data size.
                        if (config == null && !(headerFlag == 1 && header.getForegroundFlag() > 0)) {
                            int sizeToRead = header.getDataSize();
                            // fitsInFile() guards the allocation: 900 bytes requested at position
                            // 200 of a 1000-byte file fails instead of allocating.
                            if (!fitsInFile(file, sizeToRead)) {
                                return false;
                            }
                            byte[] dataToLoad = new byte[sizeToRead];
                            try {
                                file.read(dataToLoad);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return false;
                            }
                            if (encodeMode == 0) {
                                // readObjects() takes the expected count in a one-element array
                                // and overwrites it with the number of entries consumed, group
                                // children included.
                                int[] params = new int[1];
                                params[0] = header.getObjectCount();
                                if (readObjects(objects, params, dataToLoad, 0, null, attachMaxSize) < 0) {
                                    return false;
                                }

                            } else if (encodeMode == 1 || encodeMode == 2) {
                                if (headerBuffer[0] > 0) {
                                    return false;
                                }
                            }

                        } else {

                            file.skipBytes(header.getDataSize());
                        }
                        // The image and video sections below link objects to extracted files
                        // through this list; after a skipped object block it is empty.
                        flatObjects = flattenObjects(objects);

                        // Read background image
                        if (config == null) {
                            // Background placement comes from header fields, and the store is then
                            // given layout, mode and size to read the image bytes that follow.
                            backgroundImage.setColor(header.getBackgroundColor());
                            backgroundImage.setAlignment(header.getBackgroundAlignment());
                            backgroundImage.setOffsetX(header.getBackgroundOffsetX());
                            backgroundImage.setOffsetY(header.getBackgroundOffsetY());
                            if (!backgroundImage.read(file, header.getLayout(), header.getBackgroundMode(),
                                    header.getBackgroundDataSize()))
                                return false;
                        } else {

                            file.skipBytes(header.getBackgroundDataSize());
                        }

                        // Read images
                        imageCount = header.getImageCount();
                        // Each embedded image is a 4-byte length and its bytes; slot i is
                        // extracted to imageFileName(embedPath, i) and every type-2 image whose
                        // content id is i, inside groups too, is pointed at it.
                        for (int i = 0; i < imageCount; ++i) {
                            int size = StreamUtil.readInt(file);
                            if (config == null) {
                                if (!StreamUtil.extractToFile(file, imageFileName(embedPath, i), size)) {
                                    return false;
                                }
                                // Assign the id to the objects
                                if (!assignImageSlots(objects, i, size)) {
                                    return false;
                                }

                            } else {
                                file.skipBytes(size);
                            }
                        }

                        if (config == null) {
                            // The object table follows the images; its type, parameter and size
                            // are header fields.
                            if (!objectTable.read(file, header.getTableType(), header.getTableParam(), header.getTableSize())) {
                                return false;
                            }
                        } else {
                            file.skipBytes(header.getTableSize());
                        }

                        // Read title text
                        titleText = null;
                        int titleTextLength = header.getTitleLength();
                        // The title is read only when the app-id flag is also set. Strings here
                        // are a count of 16-bit units followed by two bytes per unit, decoded one
                        // short at a time.
                        if ((titleTextLength > 0) && (header.getAppIdFlag() > 0)) {
                            if (config == null || config.loadTitle) {
                                // Checked as a long so a large count cannot overflow when doubled;
                                // 40 characters, for example, need 80 bytes left.
                                if (!fitsInFile(file, (long)titleTextLength * 2)) {
                                    return false;
                                }
                                char[] tempArray = new char[titleTextLength];
                                byte[] data = new byte[titleTextLength * 2];
                                int[] x = new int[1];
                                int pos = 0;
                                file.read(data);
                                for (int i = 0; i < titleTextLength; i++) {
                                    pos = StreamUtil.getShort(data, pos, x);
                                    tempArray[i] = (char)x[0];
                                }
                                titleText = String.copyValueOf(tempArray);
                            } else {
                                // A skipped title still consumes two bytes per character.
                                file.skipBytes(titleTextLength * 2);
                            }
                        }
                        // Read author and creator
                        chatName = null;
                        chatType = 0;
                        chatSubtype = 0;
                        creatorName = null;
                        // This section has the layout save() uses for the application id: a
                        // length-prefixed name, two shorts, then a length-prefixed string; here
                        // they land in chatName, chatType, chatSubtype and creatorName.
                        if (header.getAppIdFlag() > 0) {
                            int nameLength = StreamUtil.readShort(file);
                            if (nameLength > 0) {
                                if (config == null || config.loadChatInfo) {
                                    char[] tempArray = new char[nameLength];
                                    byte[] data = new byte[nameLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    for (int i = 0; i < nameLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    chatName = String.copyValueOf(tempArray);
                                } else {
                                    file.skipBytes(nameLength * 2);
                                }
                            }
                            // Both shorts are read even when the strings are skipped, so the
                            // stream stays in step.
                            chatType = StreamUtil.readShort(file);

                            chatSubtype = StreamUtil.readShort(file);

                            nameLength = StreamUtil.readShort(file);
                            if (nameLength > 0) {
                                if (config == null || config.loadChatInfo) {
                                    char[] tempArray = new char[nameLength];
                                    byte[] data = new byte[nameLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    for (int i = 0; i < nameLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    creatorName = String.copyValueOf(tempArray);
                                } else {
                                    file.skipBytes(nameLength * 2);
                                }
                            }
                        } else
                        {
                            // Without an app-id section fixed defaults are filled in: a fixed
                            // name, type 1 and subtype 0.
                            chatName = "ChatON";
                            chatType = 1;
                            chatSubtype = 0;
                        }

                        creatorUrl = null;
                        creatorEmail = null;
                        creatorPhone = null;
                        hasAuthorImage = false;
                        // Creator section: a 4-byte total, then three length-prefixed strings
                        // (url, email, phone), then, if the total says more follows, a 4-byte
                        // image length and the author image.
                        if (header.getCreatorInfoFlag() > 0) {
                            int infoLength = StreamUtil.readInt(file);
                            // When creator info is not wanted, the stored total skips the whole
                            // section in one step.
                            if (config == null || config.loadCreatorInfo) {
                                int contentLength = StreamUtil.readShort(file);
                                // len counts the bytes consumed after the total. Example: url of 3
                                // characters, no email or phone: len = 8 + 2 + 2 = 12; a stored
                                // total of 16 exceeds it, so the image length is read and len
                                // becomes 16, leaving nothing to skip.
                                int len = 2; // length field of the url
                                if (contentLength > 0) {
                                    char[] tempArray = new char[contentLength];
                                    byte[] data = new byte[contentLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    len = data.length + 2;
                                    for (int i = 0; i < contentLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    creatorUrl = String.copyValueOf(tempArray);
                                }

                                contentLength = StreamUtil.readShort(file);
                                len += 2;
                                if (contentLength > 0) {
                                    char[] tempArray = new char[contentLength];
                                    byte[] data = new byte[contentLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    len += data.length;
                                    for (int i = 0; i < contentLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    creatorEmail = String.copyValueOf(tempArray);
                                }

                                contentLength = StreamUtil.readShort(file);
                                len += 2;
                                if (contentLength > 0) {
                                    char[] tempArray = new char[contentLength];
                                    byte[] data = new byte[contentLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    len += data.length;
                                    for (int i = 0; i < contentLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    creatorPhone = String.copyValueOf(tempArray);
                                }

                                // When the total covers only the three strings, no image length is
                                // read at all.
                                if (infoLength > len) {
                                    int imageLength = StreamUtil.readInt(file);
                                    len += 4;
                                    if (imageLength > 0) {
                                        if (StreamUtil.extractToFile(file, authorImagePath, imageLength)) {
                                            len += imageLength;
                                            hasAuthorImage = true;
                                        } else {
                                            return false;
                                        }
                                    }
                                    // Skips whatever the total declares beyond the fields read, so
                                    // extra bytes inside the section are passed over.
                                    file.skipBytes(infoLength - len);
                                }

                            } else {
                                file.skipBytes(infoLength);
                            }
                        }

                        // Created time is a raw 8-byte long; without the flag it stays 0.
                        if (header.getCreatedTimeFlag() > 0) {
                            if (config == null || config.loadCreatedTime) {
                                createdTime = StreamUtil.readLong(file);
                            } else {
                                file.skipBytes(8);
                            }
                        } else {
                            createdTime = 0;
                        }

                        if (header.getFontFlag() > 0) {
                            // Font and audio stores read their own sections and are told whether
                            // this is a full load; a failure of either ends the load.
                            if (!fontStore.read(file, (config == null))) {
                                return false;
                            }
                        }

                        if (header.getAudioFlag() > 0) {
                            if (!audioStore.read(file, (config == null))) {
                                return false;
                            }
                        }

                        hypertext = null;
                        if (header.getHypertextFlag() > 0) {
                            // Hypertext uses the same 16-bit count and units as the title.
                            int urlLength = StreamUtil.readShort(file);
                            if (urlLength > 0) {
                                if (config == null || config.loadHypertext) {
                                    char[] tempArray = new char[urlLength];
                                    byte[] data = new byte[urlLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    for (int i = 0; i < urlLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    hypertext = new String(tempArray);
                                } else {
                                    file.skipBytes(urlLength * 2);
                                }
                            }
                        }

                        // The viewport block carries its own length; bytes beyond the two 4-byte
                        // coordinates are skipped, so a block of 12 skips 4.
                        if (header.getViewportFlag() > 0) {
                            int sizeToRead = StreamUtil.readInt(file);
                            if (config == null || config.loadViewport) {
                                viewportX = StreamUtil.readInt(file);
                                viewportY = StreamUtil.readInt(file);
                                if (sizeToRead > 8) {
                                    file.skipBytes(sizeToRead - 8);
                                }
                            } else {
                                file.skipBytes(sizeToRead);
                            }
                        } else {
                            viewportX = 0;
                            viewportY = 0;
                        }

                        if (header.getPropertyFlag() > 0) {
                            // The store gets two switches, full load and options asking for
                            // properties; a negative result fails the load, and tags are then
                            // copied from the tag key.
                            int propertyLength = propertyStore.read(file, (config == null), (config != null && config.loadProperties));
                            if (propertyLength < 0) {
                                return false;
                            }
                            String[] str = propertyStore.getStringArray("SAMM___LIBRARY___TAG___KEY", (String[])null);
                            if (str != null) {
                                tags.clear();
                                for (int i = 0; i < str.length; i++) {
                                    tags.add(str[i]);
                                }
                            }
                        }

                        hasUnrecordedImage = false;
                        // Unrecorded-object image: a 4-byte length and bytes extracted to its temp
                        // path on a full load, skipped otherwise.
                        if (header.getUnrecordedImageFlag() > 0) {
                            int urlLength = StreamUtil.readInt(file);

                            if (urlLength > 0) {
                                if (config == null) {
                                    if (StreamUtil.extractToFile(file, unrecordedImagePath, urlLength)) {
                                        hasUnrecordedImage = true;
                                    } else {
                                        return false;
                                    }
                                } else {
                                    file.skipBytes(urlLength);
                                }
                            }
                        }

                        // Without a version section a fixed marker string is set, so callers can
                        // tell such files apart.
                        if (header.getVersionFlag() > 0) {
                            int versionLength = StreamUtil.readShort(file);

                            if (versionLength > 0) {
                                if (config == null || config.loadVersion) {
                                    char[] tempArray = new char[versionLength];
                                    byte[] data = new byte[versionLength * 2];
                                    int[] x = new int[1];
                                    int pos = 0;
                                    file.read(data);
                                    for (int i = 0; i < versionLength; i++) {
                                        pos = StreamUtil.getShort(data, pos, x);
                                        tempArray[i] = (char)x[0];
                                    }
                                    this.version = new String(tempArray);
                                } else {
                                    file.skipBytes(versionLength * 2);
                                }
                            }
                        } else
                        {
                            this.version = "1.2Before";
                        }

                        // The clear image store is read with layout 4 and mode 0, the same
                        // arguments used for the foreground, thumbnail and texture images.
                        if (header.getClearImageFlag() > 0) {
                            int clearImageSize = StreamUtil.readInt(file);
                            if (clearImageSize > 0) {
                                if (config == null) {
                                    if (!clearImage.read(file, 4, 0, clearImageSize)) {
                                        return false;
                                    }
                                } else {
                                    file.skipBytes(clearImageSize);
                                }
                            }
                        }

                        // Reserved section: a length followed by bytes that are skipped unread.
                        if (header.getReservedFlag() > 0) {
                            int possibleUsageSpaceRecords = StreamUtil.readInt(file);

                            file.skipBytes(possibleUsageSpaceRecords);
                        }

                        // Read embedded image info
                        if (header.getEmbeddedImageFlag() > 0) {
                            // Embedded fill images: total size, entry count, then per entry a
                            // block size, an image length and the image. Entry i is extracted to
                            // fillFileName(embedPath, i) and attached to every shape whose content
                            // id is i.
                            int sizeToRead = StreamUtil.readInt(file);
                            long startPos = file.getFilePointer();
                            // A zero total means an empty section, so not even the count is read.
                            if (sizeToRead > 0) {
                                if (config == null) {
                                    int count = StreamUtil.readInt(file);

                                    for (int i = 0; i < count; i++) {
                                        int blockSize = StreamUtil.readInt(file);
                                        long blockStartPos = file.getFilePointer();
                                        int imageSize = StreamUtil.readInt(file);
                                        String imgName = fillFileName(embedPath, i);
                                        if (!StreamUtil.extractToFile(file, imgName, imageSize)) {
                                            return false;
                                        }
                                        for (AmsObject obj : flatObjects) {

                                            if (obj instanceof ShapeObject) {

                                                int contentId = obj.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                                                if (contentId >= 0) {
                                                    // nextImageId ends one above the largest shape
                                                    // content id seen; ids 0 and 4, for example, give 5.
                                                    if (nextImageId <= contentId) {
                                                        nextImageId = contentId + 1;
                                                    }

                                                    if (i == contentId) {
                                                        obj.putString("SAMM___LIBRARY___CONTENT___PATH___KEY", embedPath);
                                                        obj.putString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY",
                                                                imgName);
                                                    }
                                                }
                                            }
                                        }
                                        {
                                            // Skipping to the declared block size keeps the reader
                                            // aligned when an entry holds more than the image.
                                            long endPos = file.getFilePointer();
                                            int size = (int)(endPos - blockStartPos);
                                            if (blockSize > size) {
                                                file.skipBytes(blockSize - size);
                                            }
                                        }
                                    }
                                    {
                                        // Same alignment for the section as a whole, measured from
                                        // the position just after its total size.
                                        long endPos = file.getFilePointer();
                                        int size = (int)(endPos - startPos);
                                        if (sizeToRead > size) {
                                            file.skipBytes(sizeToRead - size);
                                        }
                                    }

                                } else {
                                    file.skipBytes(sizeToRead);
                                }
                            }
                        }

                        if (header.getForegroundFlag() > 0) {
                            int sizeToRead = StreamUtil.readInt(file);
                            if (sizeToRead > 0) {

                                // The foreground is skipped when options exclude it, or when
                                // headerFlag is 0 and the file holds objects; otherwise it is read
                                // into its store.
                                if ((config != null && !config.loadForeground) || (headerFlag == 0 && header.getObjectCount() > 0)) {
                                    file.skipBytes(sizeToRead);
                                } else if (!foregroundImage.read(file, 4, 0, sizeToRead)) {
                                    return false;
                                }
                            }
                        }

                        if (header.getThumbnailFlag() > 0) {
                            int sizeToRead = StreamUtil.readInt(file);
                            if (sizeToRead > 0) {
                                if (config == null || config.loadThumbnail) {
                                    if (!thumbnailImage.read(file, 4, 0, sizeToRead)) {
                                        return false;
                                    }
                                } else {
                                    file.skipBytes(sizeToRead);
                                }
                            }
                        }

                        // Video section: total size, entry count, then per entry a block size,
                        // format code, video length and bytes, thumbnail length and bytes.
                        if (header.getVideoFlag() > 0) {
                            int sizeToRead = StreamUtil.readInt(file);
                            long startPos = file.getFilePointer();
                            if (sizeToRead > 0) {
                                if (config == null) {

                                    int count = StreamUtil.readInt(file);

                                    for (int i = 0; i < count; i++) {

                                        int blockSize = StreamUtil.readInt(file);

                                        long blockStartPos = file.getFilePointer();
                                        int extension = StreamUtil.readInt(file);
                                        int videoSize = StreamUtil.readInt(file);

                                        String videoFile;
                                        String imgFile;
                                        // A zero format code or a zero length means the entry
                                        // carries only a thumbnail.
                                        if (extension != 0 && videoSize > 0) {
                                            videoFile = videoFileName(embedPath, i, extension);

                                            if (videoFile == null) {
                                                return false;
                                            }
                                            // Video bytes go through the app-file extractor, which
                                            // also gets the context and whether the app directory
                                            // is in use.
                                            if (!StreamUtil.extractToAppFile(file, videoFile, videoSize, context, usesAppDir)) {
                                                return false;
                                            }
                                        } else {
                                            videoFile = null;
                                        }

                                        int imageSize = StreamUtil.readInt(file);

                                        if (imageSize > 0) {
                                            imgFile = videoThumbnailName(embedPath, i);
                                            if (imgFile == null) {
                                                return false;
                                            }

                                            if (!StreamUtil.extractToFile(file, imgFile, imageSize)) {
                                                return false;
                                            }
                                        } else {
                                            imgFile = null;
                                        }

                                        for (AmsObject obj : flatObjects) {

                                            // Every video object must have a content id; one
                                            // without fails the whole load. Type 0 objects get the
                                            // video file, type 1 objects only the thumbnail.
                                            if (obj instanceof SammData
                                                    && (obj.getType() == 0 || obj.getType() == 1)) {

                                                int contentId = obj.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                                                if (contentId < 0) {
                                                    return false;
                                                }
                                                if (nextVideoId <= contentId) {
                                                    nextVideoId = contentId + 1;
                                                }

                                                if (i == contentId) {
                                                    SammData data = (SammData)obj;

                                                    data.putString("SAMM___LIBRARY___CONTENT___PATH___KEY", embedPath);

                                                    if (obj.getType() == 0) {

                                                        // An entry without video data keeps the path the
                                                        // object already had from its own record; an object
                                                        // with neither fails the load.
                                                        String prev = data.getVideoPath();
                                                        if (videoFile != null) {

                                                            data.setVideoPath(videoFile);
                                                            data.putInt("SAMM___LIBRARY___CONTENT___SIZE___KEY", videoSize);
                                                            data.putInt("SAMM___LIBRARY___EMBEDDED___CONTENT___FLAG___KEY", 1);

                                                        } else if (prev != null) {

                                                            data.setVideoPath(prev);
                                                        } else {

                                                            return false;
                                                        }
                                                    }

                                                    // The thumbnail path is set even when null,
                                                    // replacing any earlier one.
                                                    data.setThumbnailPath(imgFile);
                                                }
                                            }
                                        }

                                        {
                                            long endPos = file.getFilePointer();
                                            int size = (int)(endPos - blockStartPos);
                                            if (blockSize > size) {
                                                file.skipBytes(blockSize - size);
                                            }
                                        }
                                    }

                                    {
                                        long endPos = file.getFilePointer();
                                        int size = (int)(endPos - startPos);
                                        if (sizeToRead > size) {
                                            file.skipBytes(sizeToRead - size);
                                        }
                                    }

                                } else {
                                    file.skipBytes(sizeToRead);
                                }
                            }
                        }

                        // Texture types 4 and 5 both carry the loop block; 5 also turns looping
                        // on.
                        if (header.getTextureType() == 4 || header.getTextureType() == 5) {
                            if (header.getTextureType() == 5) {
                                isLooping = true;
                            } else {
                                isLooping = false;
                            }
                            // The loop block has its own length so a load with options can skip it
                            // whole.
                            int sizeToRead = StreamUtil.readInt(file);
                            if (sizeToRead > 0) {

                                if (config == null) {
                                    // Block order: loop image length and image, primary flag
                                    // short, secondary flag short, loop count int, matching
                                    // save().
                                    int loopImageSize = StreamUtil.readInt(file);
                                    if (loopImageSize > 0) {
                                        if (!textureImage.read(file, 4, 0, loopImageSize)) {
                                            return false;
                                        }
                                    }

                                    hasPrimaryFlag = StreamUtil.readShort(file) > 0;
                                    hasSecondaryFlag = StreamUtil.readShort(file) > 0;
                                    loopCount = StreamUtil.readInt(file);

                                } else {
                                    file.skipBytes(sizeToRead);
                                }
                            }

                        }
                        // App info: a length, then a packed record of a type int, four strings and
                        // a time long, decoded with a moving position in the same order save()
                        // packs them.
                        appInfo = null;
                        if (header.getAppInfoFlag() > 0) {
                            int sizeToRead = StreamUtil.readInt(file);
                            if (sizeToRead > 0) {
                                if (config == null || config.loadAppInfo) {
                                    if (!fitsInFile(file, sizeToRead)) {
                                        return false;
                                    }
                                    byte[] data = new byte[sizeToRead];
                                    file.read(data);
                                    int[] i = new int[1];
                                    long[] l = new long[1];
                                    String[] s = new String[1];
                                    int pos = 0;

                                    if (appInfo == null) {
                                        appInfo = new AppInfo();
                                    }
                                    pos = StreamUtil.getInt(data, pos, i);
                                    appInfo.setAppType(i[0]);
                                    pos = StreamUtil.getString(data, pos, s);
                                    appInfo.setAppPackageName(s[0]);
                                    pos = StreamUtil.getString(data, pos, s);
                                    appInfo.setAppClassName(s[0]);
                                    pos = StreamUtil.getString(data, pos, s);
                                    appInfo.setAppURL(s[0]);
                                    pos = StreamUtil.getString(data, pos, s);
                                    appInfo.setAppSrcPath(s[0]);
                                    StreamUtil.getLong(data, pos, l);
                                    appInfo.setAppTime(l[0]);

                                } else {
                                    file.skipBytes(sizeToRead);
                                }
                            }
                        }

                        // Reached only after every flagged section was read or skipped.
                        return true;
                    }
                }
            }
            // Reached when the start marker or header cannot be read, or when the encode mode is 1
            // or 2.
            return false;
        } catch (FileNotFoundException ex) {
            // I/O errors anywhere in the walk are logged and turned into false.
            Log.e("SAMMLibraryCore", "FileNotFoundException : " + ex);
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            Log.e("SAMMLibraryCore", "IOException : " + ex);
            ex.printStackTrace();
            return false;
        } finally {
            // The file is closed on every path, including each early return above.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    Log.e("SAMMLibraryCore", "Read AMS Header Error : IOException : " + ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    // Check that a block of the given size is within the remaining part of the file.
    private static boolean fitsInFile(RandomAccessFile file, long size) throws IOException
    {
        // Rejects negative sizes and any size above the bytes left after the current position.
        return size >= 0 && size <= file.length() - file.getFilePointer();
    }

    // Assign the image ids to the objects
    private boolean assignImageSlots(LinkedList<AmsObject> objects, int slotIndex, int objectSize)
    {
        // Walks the top-level list and recurses into groups; any type-2 image without a content id
        // fails the load.
        for (AmsObject obj : objects) {
            if (obj instanceof ImageObject && obj.getType() == 2) {

                ImageObject image = (ImageObject)obj;

                int contentId = image.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                if (contentId >= 0) {
                    // Only objects whose id equals the slot just extracted are updated; the others
                    // wait for their own slot.
                    if (slotIndex == contentId) {
                        image.putInt("SAMM___LIBRARY___CONTENT___SIZE___KEY", objectSize);
                        image.putString("SAMM___LIBRARY___CONTENT___PATH___KEY", embedPath);
                        // Size, content path and image path are all set, so the object points at
                        // the extracted file.
                        image.setImagePath(imageFileName(embedPath, contentId));
                    }

                } else {
                    return false;
                }
            } else if (obj instanceof GroupObject) {

                if (!assignImageSlots(((GroupObject)obj).getChildren(), slotIndex, objectSize)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Save an AMS file.
    public boolean save(String path, boolean isNew, Rect selectionRect, boolean saveAll, int newEncodeMode, String version)
            throws IOException
    {

        // isNew writes a header with every optional section off, selectionRect shifts object
        // coordinates, saveAll forces video data to be written, and newEncodeMode becomes the
        // header's encode mode.
        if (path == null) {
            return false;
        }

        header.setPageWidth(pageWidth);
        header.setPageHeight(pageHeight);
        // Slots and flatObjects are rebuilt from the current objects before any id pass runs.
        resetSlots();

        flatObjects = flattenObjects(objects);

        encodeMode = newEncodeMode;
        // A new document gets a zeroed header; only the embedded-image flag can still be set,
        // since assignEncodeIds() counts shapes with content ids.
        if (isNew) {
            header.setFormatVersion(1);
            header.setLayout(0);
            header.setBackgroundColor(0);
            header.setBackgroundAlignment(0);
            header.setBackgroundOffsetX(0);
            header.setBackgroundOffsetY(0);
            header.setBackgroundMode(0);
            header.setBackgroundDataSize(0);
            header.setImageCount(0);
            header.setDataBitSize(0);
            header.setTableType(0);
            header.setTableParam(0);
            header.setTableSize(0);
            header.setTitleLength(0);
            header.setTitleReserved(0);
            header.setAppIdFlag(0);
            header.setCreatorInfoFlag(0);
            header.setCreatedTimeFlag(0);
            header.setPlayTime(0);
            header.setFontFlag(0);
            header.setAudioFlag(0);
            header.setHypertextFlag(0);
            header.setViewportFlag(0);
            header.setPropertyFlag(0);
            header.setUnrecordedImageFlag(0);
            header.setVersionFlag(0);
            header.setClearImageFlag(0);
            header.setReservedFlag(0);
            if (!assignEncodeIds()) {
                return false;
            }
            header.setEmbeddedImageFlag((embeddedCount > 0) ? 1 : 0);
            header.setForegroundFlag(0);
            header.setThumbnailFlag(0);
            header.setVideoFlag(0);
            header.setTextureType(0);
            header.setEncodeMode(0);
            header.setAppInfoFlag(0);
        }

        // When saving with background image, the save option is changed.
        else {
            // Otherwise every flag follows the current state: a section is flagged only when it
            // has data, except created time, viewport and version, which every non-new save
            // writes.
            header.setFormatVersion(formatVersion);
            header.setLayout(backgroundImage.getType());
            // Background types outside 0..4 are saved as layout 0.
            if (header.getLayout() < 0 || header.getLayout() > 4) {
                header.setLayout(0);
            }

            // Avoid the invalid layout type.
            if (!(keepBackground) && (header.getLayout() == 3 || header.getLayout() == 4)) {
                header.setLayout(0);
            }

            header.setBackgroundColor(backgroundImage.getColor());
            header.setBackgroundAlignment(backgroundImage.getAlignment());

            header.setBackgroundOffsetX(backgroundImage.getOffsetX());
            header.setBackgroundOffsetY(backgroundImage.getOffsetY());

            header.setBackgroundMode(backgroundImage.getMode());

            header.setBackgroundDataSize(backgroundImage.getDataSize());
            header.setImageCount(0);
            header.setDataBitSize(0);
            header.setTableType(objectTable.getType());

            header.setTableParam(objectTable.getParam());

            header.setTableSize(objectTable.getSize());

            // Checked right after the table size is taken, before anything is written.
            if (header.getTableSize() < 0) {

                return false;
            }
            header.setTitleLength(titleLength());
            header.setTitleReserved(0);

            // The app-id section follows whenever the static app id is non-empty.
            header.setAppIdFlag((appIdLength() > 0) ? 1 : 0);
            // The creator section is written if any contact string is non-empty or an author image
            // was loaded.
            header.setCreatorInfoFlag(((creatorUrlLength() + creatorEmailLength() + creatorPhoneLength() > 0) || hasAuthorImage) ? 1
                    : 0);

            header.setCreatedTimeFlag(1);
            header.setPlayTime(playTime);
            header.setFontFlag((fontStore.getCount() > 0) ? 1 : 0);
            header.setAudioFlag((audioStore.getCount() > 0) ? 1 : 0);
            header.setHypertextFlag((hypertextLength() > 0) ? 1 : 0);
            header.setViewportFlag(1);
            header.setPropertyFlag((propertyStore.getCount() > 0) ? 1 : 0);
            header.setUnrecordedImageFlag(hasUnrecordedImage ? 1 : 0);
            this.version = "1.7c";

            header.setVersionFlag(1);
            // Foreground, thumbnail and clear images are flagged only when their store type is 4.
            header.setClearImageFlag((clearEnabled && (clearImage.getType() == 4)) ? 1 : 0);
            header.setReservedFlag(0);

            if (!assignEncodeIds()) {
                return false;
            }
            header.setEmbeddedImageFlag((embeddedCount > 0) ? 1 : 0);
            header.setForegroundFlag((foregroundImage.getType() == 4) ? 1 : 0);
            header.setThumbnailFlag((thumbnailImage.getType() == 4) ? 1 : 0);
            // prepareVideoSlots() renumbers video content ids to slot indexes before anything is
            // written; remapVideoIds() restores them after the video section.
            if (!prepareVideoSlots()) {
                return false;
            }
            header.setVideoFlag((videoCount > 0) ? 1 : 0);

            if (isLooping) {
                header.setTextureType(5);
            } else {
                header.setTextureType(textureImage.getType());
            }
            header.setEncodeMode(encodeMode);

            header.setAppInfoFlag((appInfo != null) ? 1 : 0);
        }

        // Objects are written as a single large vector
        long startOffset = FormatVerifier.findStartOffset(path);
        // A found start offset means an AMS part already exists and is overwritten from there;
        // otherwise writing starts at the end of the file, so AMS data is appended after whatever
        // it already holds.
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw"); // writing mode
            if (startOffset >= 0) {
                file.seek(startOffset);
            } else {
                file.skipBytes((int)file.length());
            }
            // The header is written with placeholder counts; image count, data sizes and object
            // count are patched in once the objects are written.
            if (formatVerifier.getStartMarker().write(file)) {
                // Position right after the start marker; the end marker's size is measured from
                // here.
                long fileHeaderStartOffset = file.getFilePointer();
                if (header.write(file)) {
                    if (headerBuffer != null) {
                        headerBuffer = null;
                    }
                    headerBuffer = new byte[30];
                    // prepareImageSlots() renumbers image content ids to dense slot indexes before
                    // the objects are serialized, so the stored ids match the slot order of the
                    // image section.
                    if (prepareImageSlots()) {
                        dataSize = 0;
                        ArrayList<byte[]> vectorToWrite = new ArrayList<byte[]>();
                        int[] cumulativeObjectCount = new int[1];
                        cumulativeObjectCount[0] = 0;

                        // Objects are serialized into a list of byte arrays, one per top-level
                        // object; cumulativeObjectCount ends as the total the header records.
                        if (writeObjects(objects, vectorToWrite, null, cumulativeObjectCount, selectionRect) == false) {
                            return false;
                        }
                        Object[] objectsToWrite = vectorToWrite.toArray();
                        int objectCount = cumulativeObjectCount[0];
                        int sizeToWrite = 0;

                        // Two passes: sum the lengths, then copy into one array at running
                        // offsets; pieces of 40 and 60 bytes land at 0 and 40 in a 100-byte
                        // buffer.
                        for (int i = 0; i < objectsToWrite.length; ++i) {
                            sizeToWrite += ((byte[])objectsToWrite[i]).length;
                        }
                        if (sizeToWrite > 0) {
                            byte[] dataToWrite = new byte[sizeToWrite];
                            int iterationOffset = 0;
                            int tempLength = 0;
                            for (int i = 0; i < objectsToWrite.length; ++i) {
                                tempLength = ((byte[])objectsToWrite[i]).length;
                                System.arraycopy(objectsToWrite[i], 0, dataToWrite, iterationOffset, tempLength);
                                iterationOffset += tempLength;
                            }
                            // Only encode mode 0 writes the data; modes 1 and 2 return false here
                            // and again before the end marker.
                            if (encodeMode == 0) {
                                try {
                                    file.write(dataToWrite);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            } else if (encodeMode == 1 || encodeMode == 2) {
                                return false;
                            }
                        }
                        // dataSize is 0 when no object produced bytes, and that empty block is
                        // still recorded in the header.
                        dataSize = sizeToWrite;
                        long currentPos = file.getFilePointer();

                        // Patching: the image count is one byte, which 255 slots fit, the data
                        // size is stored twice in bits (1500 bytes as 12000), and the object count
                        // as a short; the pointer then returns to the end of the object data.
                        file.seek(header.getImageCountOffset());
                        header.setImageCount(imageCount);
                        file.writeByte(header.getImageCount());
                        file.seek(header.getDataInfoOffset());
                        header.setDataSize(dataSize);
                        header.setDataBitSize(header.getDataSize() << 3);
                        StreamUtil.writeInt(file, header.getDataBitSize());
                        StreamUtil.writeInt(file, header.getDataBitSize());

                        file.seek(header.getObjectCountOffset());
                        header.setObjectCount(objectCount);
                        StreamUtil.writeShort(file, header.getObjectCount());

                        // Save background image
                        file.seek(currentPos);

                        if (!backgroundImage.write(file, header.getLayout(), header.getBackgroundDataSize())) {
                            return false;
                        }

                        // Save embedded Images
                        for (int i = 0; i < header.getImageCount(); ++i) {
                            // Each slot is written as a length and the file bytes, taken from the
                            // slot's path or else the default embed name for its original id; an
                            // empty or missing file fails the save.
                            String imgName = imageSlots[i].getPath() != null ? imageSlots[i].getPath()
                                    : imageFileName(embedPath, imageSlots[i].getId());

                            int imageSize = StreamUtil.getFileSize(imgName);
                            if (imageSize <= 0) {
                                return false;
                            }

                            StreamUtil.writeInt(file, imageSize);
                            if (!StreamUtil.appendFile(file, imgName, imageSize)) {
                                return false;
                            }
                        }

                        if (!objectTable.write(file, header.getTableType(), header.getTableSize())) {
                            return false;
                        }

                        // Save title text
                        int titleLength = header.getTitleLength();
                        // The title is written whenever the header has a length, one short per
                        // character.
                        if (titleLength > 0) {
                            if (titleText == null) {
                                Log.e("AmsLib", "Title Text is invalid!!!");
                                return false;
                            }
                            char[] tempArray = titleText.toCharArray();
                            byte[] data = new byte[titleLength * 2];
                            int pos = 0;
                            for (int i = 0; i < titleLength; i++) {
                                pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                            }
                            file.write(data);

                        }

                        // re-mapping image ids where objects removed.
                        if (!syncImageIds()) {
                            return false;
                        }

                        if (header.getAppIdFlag() > 0) {
                            // save application identification
                            int idNameLength = appIdLength();
                            // Section size: name length short, name units, major, minor, patch
                            // length, patch units; a 10-character id with a 3-character patch
                            // gives 2 + 20 + 2 + 2 + 2 + 6 = 34 bytes.
                            int patchLength = patchVersionLength();
                            int size = 2 + idNameLength * 2 + 2 + 2 + 2 + patchLength * 2;

                            byte[] data = new byte[size];
                            int pos = 0;
                            pos = StreamUtil.putShort(data, pos, idNameLength);
                            if (idNameLength > 0) {
                                if (appId == null) {
                                    Log.e("AmsLib", "Application Identifier is invalid!!!");
                                    return false;
                                }
                                char[] tempArray = appId.toCharArray();
                                for (int i = 0; i < idNameLength; i++) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }

                            pos = StreamUtil.putShort(data, pos, appVersionMajor);
                            pos = StreamUtil.putShort(data, pos, appVersionMinor);
                            pos = StreamUtil.putShort(data, pos, patchLength);
                            if (patchLength > 0) {
                                if (appPatchVersion == null) {
                                    Log.e("AmsLib", "Application Patch Version String is invalid!!!");
                                    return false;
                                }
                                char[] tempArray = appPatchVersion.toCharArray();
                                for (int i = 0; i < patchLength; i++) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }

                            file.write(data);
                        }

                        // Save author and creator
                        if (header.getCreatorInfoFlag() > 0) {
                            int urlLength = creatorUrlLength();
                            int emailLength = creatorEmailLength();
                            int phoneLength = creatorPhoneLength();
                            int authorImageSize = 0;
                            if (hasAuthorImage) {
                                authorImageSize = StreamUtil.getFileSize(authorImagePath);
                                // An unreadable author image file fails the save.
                                if (authorImageSize < 0) {
                                    return false;
                                }
                            }

                            // appInfoSize counts everything after its own 4 bytes: three
                            // length-prefixed strings, the 4-byte image length and the image. The
                            // buffer holds the total plus the strings only, as the image length
                            // and bytes are written separately. Example: a 3-character url and
                            // nothing else gives a total of 16 and a buffer of 4 + 8 + 2 + 2 = 16
                            // bytes.
                            int appInfoSize = 2 + urlLength * 2 + 2 + emailLength * 2 + 2 + phoneLength * 2 + 4
                                    + authorImageSize;

                            byte[] data = new byte[(appInfoSize + 4) - (authorImageSize + 4)];
                            int pos = 0;
                            pos = StreamUtil.putInt(data, pos, appInfoSize);
                            pos = StreamUtil.putShort(data, pos, urlLength);
                            if (urlLength > 0) {
                                char[] tempArray = creatorUrl.toCharArray();
                                for (int i = 0; i < urlLength; ++i) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }

                            pos = StreamUtil.putShort(data, pos, emailLength);
                            if (emailLength > 0) {
                                char[] tempArray = creatorEmail.toCharArray();
                                for (int i = 0; i < emailLength; ++i) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }
                            int sizeToWrite2 = StreamUtil.putShort(data, pos, phoneLength);

                            if (phoneLength > 0) {
                                char[] tempArray = creatorPhone.toCharArray();
                                for (int i = 0; i < phoneLength; ++i) {
                                    sizeToWrite2 = StreamUtil.putShort(data, sizeToWrite2, (int)tempArray[i]);
                                }
                            }

                            // The image length and the image bytes then follow straight from the
                            // temp file.
                            file.write(data);
                            StreamUtil.writeInt(file, authorImageSize);
                            if (hasAuthorImage && !StreamUtil.appendFile(file, authorImagePath, authorImageSize)) {
                                return false;
                            }
                        }

                        if (header.getCreatedTimeFlag() > 0) {
                            // Refreshed on every save that writes the section, so it records the
                            // save time.
                            createdTime = System.currentTimeMillis();
                            StreamUtil.writeLong(file, createdTime);
                        }

                        if (header.getFontFlag() > 0) {
                            if (fontStore.write(file) < 0) {
                                return false;
                            }
                        }

                        if (header.getAudioFlag() > 0) {
                            if (audioStore.write(file) < 0) {
                                return false;
                            }
                        }

                        if (header.getHypertextFlag() > 0) {
                            int urlLength = hypertextLength();
                            int size = 2 + urlLength * 2;

                            byte[] data = new byte[size];
                            int pos = 0;
                            pos = StreamUtil.putShort(data, pos, urlLength);
                            if (urlLength > 0) {
                                char[] tempArray = hypertext.toCharArray();
                                for (int i = 0; i < urlLength; i++) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }

                            file.write(data);
                        }

                        if (header.getViewportFlag() > 0) {
                            // Fixed 12 bytes: block length 8, then x and y.
                            byte[] data = new byte[8 + 4];
                            int pos = 0;
                            pos = StreamUtil.putInt(data, pos, 8);
                            pos = StreamUtil.putInt(data, pos, viewportX);
                            pos = StreamUtil.putInt(data, pos, viewportY);
                            file.write(data);
                        }

                        if (header.getPropertyFlag() > 0) {
                            // The store reports its size first so it can serialize into an exact
                            // buffer.
                            int propertyLength = propertyStore.getSize();
                            byte[] data = new byte[propertyLength];
                            if (propertyStore.write(data, 0) < 0) {
                                return false;
                            }
                            file.write(data);
                        }

                        if (header.getUnrecordedImageFlag() > 0) {
                            // Copied from the temp file load() extracted; a missing file fails the
                            // save.
                            int size = StreamUtil.getFileSize(unrecordedImagePath);
                            if (size < 0) {
                                return false;
                            }
                            StreamUtil.writeInt(file, size);
                            if (!StreamUtil.appendFile(file, unrecordedImagePath, size)) {
                                return false;
                            }

                        }

                        if (header.getVersionFlag() > 0) {
                            int versionLength = versionLength();
                            int size = 2 + versionLength * 2;

                            byte[] data = new byte[size];
                            int pos = 0;
                            pos = StreamUtil.putShort(data, pos, versionLength);
                            if (versionLength > 0) {
                                char[] tempArray = this.version.toCharArray();
                                for (int i = 0; i < versionLength; i++) {
                                    pos = StreamUtil.putShort(data, pos, (int)tempArray[i]);
                                }
                            }

                            file.write(data);
                        }

                        if (header.getClearImageFlag() > 0) {
                            // The clear image is prefixed with its length, like the foreground and
                            // thumbnail.
                            int pathLength = clearImage.getDataSize();
                            StreamUtil.writeInt(file, pathLength);

                            if (!clearImage.write(file, clearImage.getType(), pathLength)) {
                                return false;
                            }
                        }

                        // Sections with nested blocks are written with a 0 placeholder for their
                        // length, the position noted, the body written, then the real length
                        // written back there and the pointer returned to the end.
                        if (header.getEmbeddedImageFlag() > 0) {
                            long startPos = file.getFilePointer();
                            StreamUtil.writeInt(file, 0);
                            long blockStartPos = file.getFilePointer();
                            StreamUtil.writeInt(file, embeddedCount);

                            // Shapes with a content id are collected in flatObjects order under
                            // the same condition assignEncodeIds() counted, so exactly
                            // embeddedCount entries are filled.
                            int[] ids = new int[embeddedCount];
                            String[] fillPaths = new String[embeddedCount];
                            int index = 0;
                            for (AmsObject image : flatObjects) {

                                if (image instanceof ShapeObject) {
                                    int id = image.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);
                                    if (id >= 0) {
                                        fillPaths[index] = image.getString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY", null);
                                        ids[index++] = id;
                                    }
                                }
                            }

                            for (int i = 0; i < embeddedCount; i++) {
                                long blockStartPos2 = file.getFilePointer();
                                StreamUtil.writeInt(file, 0);

                                long startPos2 = file.getFilePointer();

                                // A shape's own fill path wins; otherwise the default fill name
                                // for its content id is used.
                                String imgName = fillPaths[i] != null ? fillPaths[i] : fillFileName(embedPath, ids[i]);
                                int imageSize = StreamUtil.getFileSize(imgName);
                                if (imageSize <= 0) {
                                    return false;
                                }
                                StreamUtil.writeInt(file, imageSize);
                                if (!StreamUtil.appendFile(file, imgName, imageSize)) {
                                    return false;
                                }

                                long endPos2 = file.getFilePointer();
                                // A block length excludes its own 4 bytes; an image of 500 bytes
                                // gives 504.
                                int size2 = (int)(endPos2 - startPos2);
                                file.seek(blockStartPos2);
                                StreamUtil.writeInt(file, size2);

                                file.seek(endPos2);
                            }

                            long endPos = file.getFilePointer();
                            int size = (int)(endPos - blockStartPos);
                            file.seek(startPos);
                            StreamUtil.writeInt(file, size);

                            file.seek(endPos);
                        }

                        if (header.getForegroundFlag() > 0) {

                            int foregroundImageSize = foregroundImage.getDataSize();

                            StreamUtil.writeInt(file, foregroundImageSize);

                            if (!foregroundImage.write(file, foregroundImage.getType(), foregroundImageSize)) {
                                return false;
                            }
                        }

                        if (header.getThumbnailFlag() > 0) {
                            int thumbnailImageSize = thumbnailImage.getDataSize();

                            StreamUtil.writeInt(file, thumbnailImageSize);

                            if (!thumbnailImage.write(file, thumbnailImage.getType(), thumbnailImageSize)) {
                                return false;
                            }
                        }

                        if (header.getVideoFlag() > 0) {
                            long startPos = file.getFilePointer();
                            StreamUtil.writeInt(file, 0);

                            long blockStartPos = file.getFilePointer();
                            StreamUtil.writeInt(file, videoCount);

                            for (int i = 0; i < videoCount; ++i) {
                                long blockStartPos2 = file.getFilePointer();
                                StreamUtil.writeInt(file, 0);

                                long startPos2 = file.getFilePointer();

                                // The slot type is the format code that load() maps back to an
                                // extension.
                                StreamUtil.writeInt(file, videoSlots[i].getType());

                                // The video data is written when saving all or when the video was newly added.
                                if (videoSlots[i].getType() != 0 && !skipEmbed
                                        && (saveAll || videoSlots[i].getSize() > 0)) {

                                    // When the condition above fails the entry gets a zero video
                                    // length, and load() then keeps the object's existing path.
                                    String videoData = videoSlots[i].getPath();

                                    if (videoData == null) {

                                        return false;
                                    }

                                    int videoSize = StreamUtil.getFileSize(videoData);
                                    if (videoSize <= 0) {

                                        return false;
                                    }

                                    StreamUtil.writeInt(file, videoSize);

                                    if (!StreamUtil.appendFile(file, videoData, videoSize)) {

                                        return false;
                                    }

                                } else {
                                    StreamUtil.writeInt(file, 0);
                                }

                                String videoThumbnailData = videoThumbnailName(embedPath, videoSlots[i].getId());
                                // the object of slot i carries content id i here
                                for (AmsObject obj : flatObjects) {
                                    if (obj instanceof SammData && obj.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1) == i
                                            && ((SammData) obj).getThumbnailPath() != null) {
                                        videoThumbnailData = ((SammData) obj).getThumbnailPath();
                                    }
                                }

                                // The thumbnail file must exist; a size of 0 is allowed and writes
                                // an empty image.
                                int videoThumbnailSize = StreamUtil.getFileSize(videoThumbnailData);
                                if (videoThumbnailSize < 0) {

                                    return false;
                                }

                                StreamUtil.writeInt(file, videoThumbnailSize);

                                if (!StreamUtil.appendFile(file, videoThumbnailData, videoThumbnailSize)) {

                                    return false;
                                }

                                long endPos2 = file.getFilePointer();
                                int size2 = (int)(endPos2 - startPos2);
                                file.seek(blockStartPos2);
                                StreamUtil.writeInt(file, size2);

                                file.seek(endPos2);
                            }

                            long endPos = file.getFilePointer();
                            int size = (int)(endPos - blockStartPos);
                            file.seek(startPos);
                            StreamUtil.writeInt(file, size);

                            file.seek(endPos);

                        }

                        // Restores the original video content ids now that the section is written.
                        if (!remapVideoIds()) {
                            return false;
                        }

                        // Texture block mirrors load(): length, image length and bytes, two flag
                        // shorts, loop count.
                        if (header.getTextureType() == 4 || header.getTextureType() == 5) {

                            long startPos = file.getFilePointer();
                            StreamUtil.writeInt(file, 0);

                            long blockStartPos = file.getFilePointer();
                            int textureImageSize = textureImage.getDataSize();
                            StreamUtil.writeInt(file, textureImageSize);

                            if (textureImageSize > 0) {
                                if (!textureImage.write(file, textureImage.getType(), textureImageSize)) {

                                    return false;
                                }
                            }

                            StreamUtil.writeShort(file, hasPrimaryFlag ? 1 : 0);
                            StreamUtil.writeShort(file, hasSecondaryFlag ? 1 : 0);
                            StreamUtil.writeInt(file, loopCount);

                            long endPos = file.getFilePointer();
                            int size = (int)(endPos - blockStartPos);
                            file.seek(startPos);
                            StreamUtil.writeInt(file, size);

                            file.seek(endPos);
                        }

                        if (header.getAppInfoFlag() > 0) {
                            // The buffer is sized by getAppInfoSize(), which must match the packed
                            // record exactly since it is not grown.
                            int appInfoSize = appInfo.getAppInfoSize();
                            byte[] data = new byte[appInfoSize];

                            int pos = StreamUtil.putInt(data, 0, appInfo.getAppType());
                            pos = StreamUtil.putString(data, pos, appInfo.getAppPackageName());
                            pos = StreamUtil.putString(data, pos, appInfo.getAppClassName());
                            pos = StreamUtil.putString(data, pos, appInfo.getAppURL());
                            pos = StreamUtil.putString(data, pos, appInfo.getAppSrcPath());
                            StreamUtil.putLong(data, pos, appInfo.getAppTime());

                            StreamUtil.writeInt(file, appInfoSize);
                            file.write(data);

                        }

                        // Encode modes 1 and 2 never reach the end marker.
                        if (header.getEncodeMode() == 1 || header.getEncodeMode() == 2) {
                            return false;
                        }
                        // The end marker records the bytes written after the start marker, header
                        // included.
                        formatVerifier.getEndMarker().setSize((int)(file.getFilePointer() - fileHeaderStartOffset));
                        if (!formatVerifier.getEndMarker().write(file)) {
                            return false;
                        }
                        // Truncates whatever followed from a longer earlier AMS part.
                        file.setLength(file.getFilePointer());

                        return true;
                    } else {

                        return false;
                    }
                } else {

                    return false;
                }
            }
            return false;
        } catch (FileNotFoundException ex) {
            Log.e("SAMMLibraryCore", "FileNotFoundException : " + ex);
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            Log.e("SAMMLibraryCore", "IOException : " + ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    Log.e("SAMMLibraryCore", "Read AMS Header Error : IOException : " + ex);
                    ex.printStackTrace();

                }
            }
        }

    }

    private boolean prepareImageSlots()
    {
        // Clears every slot id, counts distinct image content ids into slots and renumbers objects
        // to slot indexes; a missing content id or more than 255 distinct ids fails.
        boolean result = false;

        imageCount = 0;

        if (imageSlots != null) {
            if (flatObjects.size() != 0) {
                // All 255 ids are cleared first so countImageSlots() compares only against ids of
                // this pass.
                for (int i = 0; i < 255; ++i) {
                    imageSlots[i].setId(-1);
                }

                int count = countImageSlots(flatObjects, 0);

                if (count >= 0 && remapImageIds(flatObjects, count)) {
                    imageCount = count;
                    result = true;
                }
                return result;
            }
            // Reached with an empty flattened list: no images to write, which counts as success; a
            // null slot array fails instead.
            result = true;
        }

        return result;
    }

    private int countImageSlots(LinkedList<AmsObject> objects, int count)
    {
        // Only type-2 images count. Ids are deduplicated by linear search, so two objects sharing
        // id 7 fill one slot.
        for (AmsObject object : objects) {
            if (!(object instanceof ImageObject) || object.getType() != 2) {
                continue;
            }

            int contentId = object.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

            if (contentId < 0) {
                count = -1;
                break;
            }

            boolean isNew = true;
            for (int i = 0; i < count; i++) {
                if (imageSlots[i].getId() == contentId) {
                    isNew = false;
                    break;
                }
            }

            if (isNew) {
                if (count < 255) {
                    imageSlots[count].setId(contentId);
                    // The first object seen with an id supplies the slot's path, which save() then
                    // prefers to the default file name.
                    imageSlots[count].setPath(((ImageObject) object).getImagePath());
                    count++;
                } else {
                    Log.e("SAMMLibraryCore", "The number of images is out of bound (255)");
                    return -1;
                }
            }
        }
        return count;
    }

    private boolean remapImageIds(LinkedList<AmsObject> objects, int count)
    {
        // Gives each image the index of the slot holding its id; slots [7, 3] turn id 7 into 0 and
        // id 3 into 1, while an id already equal to its index is left as is.
        if (count > 0) {
            for (AmsObject object : objects) {
                if (object instanceof ImageObject && object.getType() == 2) {

                    int contentId = object.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                    if (contentId >= 0) {
                        for (int i = 0; i < count; i++) {
                            int updatedId = imageSlots[i].getId();
                            if ((updatedId == contentId) && (i != updatedId)) {
                                object.putInt("SAMM___LIBRARY___CONTENT___ID___KEY", i);

                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean syncImageIds()
    {
        // Runs after the title is written to undo remapImageIds(): objects whose id equals a slot
        // index get that slot's original id back.
        int count = header.getImageCount();
        return remapImageIdsToSlots(flatObjects, count);
    }

    private boolean remapImageIdsToSlots(LinkedList<AmsObject> objects, int count)
    {
        // Example: slots [7, 3] give an object with id 1 back id 3. The comparison uses the id
        // read before the loop, so each object is changed at most once.
        for (AmsObject object : objects) {
            if (object instanceof ImageObject && object.getType() == 2) {

                int contentId = object.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                if (contentId >= 0) {

                    for (int i = 0; i < count; i++) {
                        int updatedId = imageSlots[i].getId();

                        if ((i == contentId) && (i != updatedId)) {

                            object.putInt("SAMM___LIBRARY___CONTENT___ID___KEY", updatedId);

                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean assignEncodeIds()
    {
        // Numbers shapes with a content id 0, 1, 2 and so on in flatObjects order under the encode
        // key and marks the others -1; the total becomes embeddedCount.
        embeddedCount = 0;
        int embeddingImageId = 0;
        for (AmsObject image : flatObjects) {
            if (image instanceof ShapeObject) {
                int id = image.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);
                if (id >= 0) {
                    image.putInt("SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY", embeddingImageId);
                    embeddingImageId++; // increase embedded index
                } else {
                    image.putInt("SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY", -1);
                }
            }
        }
        embeddedCount = embeddingImageId;
        return true;
    }

    private boolean prepareVideoSlots() throws IOException
    {
        // Fills video slots as countImageSlots() does for images, also storing format code, stored
        // size and path, then renumbers video objects to slot indexes as remapImageIds() does; a
        // video object without a content id, or more than 255 distinct ids, fails.
        videoCount = 0;
        if (videoSlots == null) {
            return false;
        }
        for (int i = 0; i < 255; ++i) {
            videoSlots[i].setId(-1);
        }
        int count = 0;

        // count videos to save
        for (AmsObject object : flatObjects) {

            if (object instanceof SammData
                    && (object.getType() == 0 || object.getType() == 1)) {

                int contentId = object.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                if (contentId >= 0) {
                    boolean isNew = true;

                    for (int i = 0; i < count; i++) {
                        if (videoSlots[i].getId() == contentId) {
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {

                        if (count < 255) {

                            SammData video = (SammData)object;
                            videoSlots[count].setId(contentId);
                            videoSlots[count].setType(VideoObject.getVideoFormat(video.getVideoPath()));
                            // This size comes from the content size property, which load() sets
                            // for embedded videos; a positive value makes save() write the video
                            // data even without saveAll.
                            videoSlots[count].setSize(video.getInt("SAMM___LIBRARY___CONTENT___SIZE___KEY", 0));
                            videoSlots[count].setPath(video.getVideoPath());

                            count++;

                        } else {
                            Log.e("SAMMLibraryCore", "The number of video is out of bound (255)");
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        }

        // remap video objects
        for (AmsObject obj : flatObjects) {

            if (obj instanceof SammData
                    && (obj.getType() == 0 || obj.getType() == 1)) {

                int contentId = obj.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                if (contentId >= 0) {
                    for (int i = 0; i < count; i++) {
                        int updatedId = videoSlots[i].getId();
                        if ((updatedId == contentId) && (i != updatedId)) {
                            obj.putInt("SAMM___LIBRARY___CONTENT___ID___KEY", i);

                        }
                    }
                } else {
                    return false;
                }
            }
        }

        videoCount = count;
        return true;
    }

    private boolean remapVideoIds()
    {
        // Reverse of the renumbering in prepareVideoSlots(): an object holding slot index i gets
        // slot i's original id back.
        if (videoSlots == null) {
            return false;
        }
        int count = videoCount;

        for (AmsObject obj : flatObjects) {

            if (obj instanceof SammData
                    && (obj.getType() == 0 || obj.getType() == 1)) {
                int contentId = obj.getInt("SAMM___LIBRARY___CONTENT___ID___KEY", -1);

                if (contentId >= 0) {

                    for (int i = 0; i < count; i++) {
                        int updatedId = videoSlots[i].getId();
                        if ((i == contentId) && (i != updatedId)) {
                            obj.putInt("SAMM___LIBRARY___CONTENT___ID___KEY", updatedId);

                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    LinkedList<AmsObject> flattenObjects(LinkedList<AmsObject> objects)
    {
        // Depth-first: group children take the place of their group. Text, strokes and images of
        // other types are dropped, and a null or empty list gives an empty list.
        LinkedList<AmsObject> target = new LinkedList<AmsObject>();

        if (objects != null && objects.size() > 0) {
            for (AmsObject object : objects) {

                if (object instanceof ImageObject && object.getType() == 2
                        || object instanceof ShapeObject
                        || (object instanceof SammData && (object.getType() == 0 || object.getType() == 1))) {

                    target.add(object);

                } else if (object instanceof GroupObject) {

                    target.addAll(flattenObjects(((GroupObject)object).getChildren()));
                }
            }
        }
        return target;
    }

    private void resetSlots()
    {
        // Fresh slot objects each time, so ids and paths from an earlier pass cannot carry over;
        // image and video counters go back to 0.
        imageSlots = null;
        imageSlots = new ImageSlot[255];
        for (int i = 0; i < 255; ++i) {
            imageSlots[i] = new ImageSlot();
        }
        imageCount = 0; // image count ( Embedded + External )
        imageIdCounter = 0;
        nextImageId = 0;
        videoSlots = null;
        videoSlots = new ImageSlot[255];
        for (int i = 0; i < 255; ++i) {
            videoSlots[i] = new ImageSlot();
        }
        videoCount = 0;
        nextVideoId = 0;
    }

    public static boolean writeObjects(LinkedList<AmsObject> objects, ArrayList<byte[]> vectorToWrite,
            ObjectWriter parentWriter, int[] cumulativeObjectCount, Rect selectionBound) throws IOException
    {
        // Picks a writer by the object's class in a fixed order of checks; a null list fails and
        // unrecognized classes are skipped without counting.
        if (objects != null) {

            for (AmsObject object : objects) {
                ObjectWriter writer = null;
                if (object instanceof TextObject) {

                    writer = new TextObjectWriter(parentWriter, object);

                } else if (object instanceof StrokeObject) {

                    writer = new StrokeObjectWriter(parentWriter, object);

                } else if (object instanceof ImageObject) {

                    writer = new ImageObjectWriter(parentWriter, object);

                } else if (object instanceof ShapeObject) {

                    writer = new ShapeObjectWriter(parentWriter, object);

                } else if (object instanceof SammData) {

                    writer = new VideoObject(parentWriter, object);

                } else if (object instanceof GroupObject) {

                    writer = new GroupObjectWriter(parentWriter, object);
                } else {
                    continue; // Unrecognized objects are skipped.
                }
                int offsetX = 0;
                int offsetY = 0;
                // With a selection, offsets are the negated top-left corner; a selection at left
                // 40, top 10 passes -40 and -10 to each writer.
                if (selectionBound != null) {
                    offsetX = -selectionBound.left;
                    offsetY = -selectionBound.top;
                }
                // The writer also gets the count array; here the counter rises once per top-level
                // object, and a null result fails the whole write.
                byte[] objectData = writer.write(cumulativeObjectCount, offsetX, offsetY);
                if (objectData != null) {
                    int nextIndex = objectData.length;
                    vectorToWrite.add(objectData);
                    ++cumulativeObjectCount[0];
                } else {
                    Log.e("SAMMLibraryCore", "Write Object Data Error");
                    return false;
                }

            }
        } else {
            return false;
        }
        return true;
    }

    public static int readObjects(LinkedList<AmsObject> objects, int[] cumulativeObjectCount, byte[] dataToLoad,
            int offsetToRead, ObjectWriter parentObjectWriter, int attachMaxSize)
    {
        // Reads the requested number of entries from offsetToRead and returns the offset just
        // after them, or -1 on any bound or read error; the count array is overwritten with the
        // entries consumed.
        if (dataToLoad != null) {
            int objectCount = cumulativeObjectCount[0];
            int entireObjectCount = 0;
            int offset = offsetToRead;
            while (entireObjectCount < objectCount) // group may have more than 1 objects
            {
                // Each object starts with at least 8 bytes, its flag int at offset + 4; with a
                // 100-byte buffer an offset of 93 is rejected since 93 > 92.
                if (offset < 0 || offset > dataToLoad.length - 8) {
                    return -1;
                }
                int local[] = new int[1];
                int typeOffset = StreamUtil.getInt(dataToLoad, offset + 4, local);
                int objectFlag = local[0];
                int type;

                // Without a type field the object has the type of the previous one.
                if ((objectFlag & 1) <= 0 && parentObjectWriter != null) {
                    type = parentObjectWriter.getType();
                } else {
                    // Otherwise the type is the single byte right after the flag int, which must
                    // lie inside the buffer.
                    if (typeOffset < 0 || typeOffset >= dataToLoad.length) {
                        return -1;
                    }
                    type = dataToLoad[typeOffset] & 0xFF;
                }

                ObjectWriter objectWriter;
                AmsObject object = null;
                // Types 1 to 6 map to text, stroke, image, shape, group and video objects;
                // anything else is skipped by its length.
                switch (type) {
                    case 1:
                        object = new TextObject();
                        objectWriter = new TextObjectWriter(parentObjectWriter, object);
                        break;

                    case 2:
                        object = new StrokeObject();
                        objectWriter = new StrokeObjectWriter(parentObjectWriter, object);
                        break;

                    case 3:
                        // Images and groups receive attachMaxSize at construction.
                        object = new ImageObject(attachMaxSize);
                        objectWriter = new ImageObjectWriter(parentObjectWriter, object);
                        break;

                    case 4:
                        object = new ShapeObject();
                        objectWriter = new ShapeObjectWriter(parentObjectWriter, object);
                        break;

                    case 5:
                        object = new GroupObject(attachMaxSize);
                        objectWriter = new GroupObjectWriter(parentObjectWriter, object);
                        break;

                    case 6:
                        object = new SammData();
                        objectWriter = new VideoObject(parentObjectWriter, object);
                        break;

                    default:
                        TextObject skip = new TextObject();
                        objectWriter = new TextObjectWriter(parentObjectWriter, skip); // For backward compatibility.
                        objectWriter.setType(type);
                        // A text writer parses the unknown object's header only to learn where its
                        // length-prefixed payload starts; the payload's length int is then added
                        // to its position to jump past it.
                        int skippingSize = objectWriter.readHeader(dataToLoad, offset);
                        if (skippingSize < 0) {
                            return -1;
                        }

                        // drop the payload
                        offset = StreamUtil.getInt(dataToLoad, offset + skippingSize, local) + local[0];

                        Log.i("SAMMLibraryCore", "Skip Unsupported Object Type : " + type);
                        break;

                }
                // A skipped object leaves object null, yet still counts as one entry below and
                // becomes the parent for type inheritance.
                if (object != null) {
                    int readSize = objectWriter.read(dataToLoad, offset);
                    if (readSize < 0) {
                        Log.e("SAMMLibraryCore", "Read Object Data Error");
                        return -1;
                    }
                    offset = readSize + offset;
                    // A group adds its children to the count, since they were consumed from the
                    // same buffer, and is kept only if it ended up with children.
                    if (objectWriter.getType() == 5) {
                        entireObjectCount += ((GroupObjectWriter)objectWriter).getChildCount();
                        if (((GroupObject)object).getChildren().size() != 0) {
                            objects.add(object);
                        }
                    } else if ((objectWriter.getType() != 3 || object.getType() == 2)
                            && (objectWriter.getType() != 6 || object.getType() == 0 || object.getType() == 1)) {
                        // Images are kept only if they read as type 2 and video objects only as
                        // type 0 or 1; text, strokes and shapes are always kept.
                        objects.add(object);
                    }
                }
                ++entireObjectCount;
                // Each writer becomes the parent of the next, so a following object without a type
                // field inherits this one's type.
                parentObjectWriter = objectWriter;
            }
            cumulativeObjectCount[0] = entireObjectCount;
            return offset; // offset to read should be returned
        } else {
            return -1;

        }
    }
}

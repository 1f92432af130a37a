package com.telvano.contactcard.global;

import android.os.Environment;

/**
 * Directories the app keeps on external storage (the SD card), all below one "contactcard" folder
 * at the storage root. Every path ends with "/", because some callers append a file name
 * directly (SD_CARD_CROP_PATH + name, SD_CARD_START_PAGE_PATH + "cache.jpg").
 */
public class DirectoryContances {
    /** Root folder of the app on the SD card; SplashActivity creates it on start. */
    public static final String SB_CARD_CONTACTCARD_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/contactcard/";
    /** Photos as taken by the camera, before cropping. */
    public static final String SD_CARD_PICTRUE_PATH = SB_CARD_CONTACTCARD_PATH + "picture/";
    /** Cropped photos (card photos for OCR, heads, remarks). */
    public static final String SD_CARD_CROP_PATH = SB_CARD_CONTACTCARD_PATH + "crop/";
    /** Short-lived files, e.g. the share thumbnails. */
    public static final String SD_CARD_TEMP_PATH = SB_CARD_CONTACTCARD_PATH + "temp/";
    /** Pictures chosen as the "我的" tab background. */
    public static final String SD_CARD_BG_PATH = SB_CARD_CONTACTCARD_PATH + "background/";
    /** One stack-trace file per crash. */
    public static final String SD_CARD_ERR_FILE_PATH = SB_CARD_CONTACTCARD_PATH + "err/";
    /** Crash summaries waiting for upload (temp_errorlog.txt). */
    public static final String SD_CARD_ERR_LOG_PATH = SB_CARD_CONTACTCARD_PATH + "errlog/";
    /** The downloaded splash image (cache.jpg). */
    public static final String SD_CARD_START_PAGE_PATH = SB_CARD_CONTACTCARD_PATH + "startpage/";
    /** Cache of the web views. */
    public static final String SD_CARD_WEBVIEW_IMAGE_PATH = SB_CARD_CONTACTCARD_PATH + "webview/";
}

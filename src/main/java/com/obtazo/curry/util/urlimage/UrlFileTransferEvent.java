package com.obtazo.curry.util.urlimage;

/**
 * Outcome of one URL file download, sent as the event extra of an ACTION_NAME broadcast. The
 * string constants are matched by value, so senders and receivers must use the same text.
 */
public enum UrlFileTransferEvent {
    COMPLETE,
    FAIL;

    public static final String ACTION_NAME = "com.obtazo.curry.util.urlimage.UrlFileTransferEvent.ACTION_NAME";

    /**
     * Extra holding the UrlFileType name of the downloaded file.
     */
    public static final String TYPE = "com.obtazo.curry.util.urlimage.UrlFileTransferEvent.TYPE";

    /**
     * Extra holding the int key the download was started with.
     */
    public static final String IMAGE_HASH_CODE = "com.obtazo.curry.util.urlimage.UrlFileTransferEvent.IMAGE_HASH_CODE";
}

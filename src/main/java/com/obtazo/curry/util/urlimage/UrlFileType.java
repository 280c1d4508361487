package com.obtazo.curry.util.urlimage;

import com.obtazo.curry.CurryManagers;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Kinds of files downloaded from a URL. Each kind has its own folder in external storage, and a
 * URL always maps to the same file name, so an existing file means the URL was downloaded.
 */
public enum UrlFileType {
    /**
     * Images the user saved. The folder is scannable, so they show up in the gallery.
     */
    FORUM_PRESERVE_IMAGES("forum_preserve"),
    FORUM_TEMP_IMAGES("temp/forum_images"),
    OPEN_API_APP_MSG_IMAGE("open_api/image"),
    OPEN_API_APP_MSG_BUTTON("open_api/button"),
    /**
     * Must stay "chat_youtube": YoutubeMessage builds its thumbnail key path under that folder from
     * getKeyPath.
     */
    YOUTUBE_THUMBNAIL("chat_youtube");

    private final String folder;

    UrlFileType(String folder) {
        this.folder = folder;
    }

    /**
     * The file name for the URL inside this type's folder: the MD5 of the whole URL, plus the
     * extension of its path when it has one. For example "http://a/b/c.png?x=1" gives
     * "&lt;md5&gt;.png".
     */
    public String getKeyPath(String url) {
        String extension = FilenameUtils.getExtension(StringUtils.substringBefore(url, "?"));
        String name = md5Hex(url);
        return StringUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * Resolving the file creates its parent folders, but not the file.
     */
    public File getFile(String url) {
        return CurryManagers.curryFileService.getExternalKeyPathFile(folder + "/" + getKeyPath(url));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}

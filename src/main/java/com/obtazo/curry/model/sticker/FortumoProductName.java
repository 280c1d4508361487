/*
 * Encodes four values into one hyphen-separated product name and parses such a string back. encode
 * joins the purchase id, username, revision and suffix with '-'. decode splits on at most the
 * first three hyphens, so the suffix may itself contain hyphens but the username must not for the
 * round trip to hold. The class is Serializable and compares instances by all four fields.
 */
package com.obtazo.curry.model.sticker;

import java.io.Serializable;

public class FortumoProductName implements Serializable {
    /**
     * Fixed so that serialized forms stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 2919419109585564825L;

    public static FortumoProductName decode(String raw) {
        // The limit of 4 keeps every hyphen after the third inside s[3]; e.g. "12-bob-3-a-b" gives
        // [12, bob, 3, a-b].
        String[] s = raw.split("-", 4);
        // Fewer than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric first or
        // third part throws NumberFormatException.
        return new FortumoProductName(Long.parseLong(s[0]), s[1], Long.parseLong(s[2]), s[3]);
    }

    private final long androidFortumoPurchaseId;
    private final String username;
    private final long revision;
    private final String stickerItemFortumoNameSuffix;

    public FortumoProductName(long androidFortumoPurchaseId, String username,
                              long revision, String stickerItemFortumoNameSuffix) {
        this.androidFortumoPurchaseId = androidFortumoPurchaseId;
        this.username = username;
        this.revision = revision;
        this.stickerItemFortumoNameSuffix = stickerItemFortumoNameSuffix;
    }

    /**
     * This is the reverse of decode; a null username or suffix is written as the text "null".
     */
    public String encode() {
        return androidFortumoPurchaseId + "-" + username + "-" + revision + "-" + stickerItemFortumoNameSuffix;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        FortumoProductName other = (FortumoProductName) obj;
        if (androidFortumoPurchaseId != other.androidFortumoPurchaseId) return false;
        if (revision != other.revision) return false;
        if (stickerItemFortumoNameSuffix == null) {
            if (other.stickerItemFortumoNameSuffix != null) return false;
        } else if (!stickerItemFortumoNameSuffix.equals(other.stickerItemFortumoNameSuffix)) return false;
        if (username == null) {
            if (other.username != null) return false;
        } else if (!username.equals(other.username)) return false;
        return true;
    }

    public long getAndroidFortumoPurchaseId() {
        return androidFortumoPurchaseId;
    }

    public long getRevision() {
        return revision;
    }

    public String getStickerItemFortumoProductSuffix() {
        return stickerItemFortumoNameSuffix;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int the same way Long.hashCode does, and equals checks the
        // same four fields, so equal names hash alike.
        result = prime * result + (int) (androidFortumoPurchaseId ^ (androidFortumoPurchaseId >>> 32));
        result = prime * result + (int) (revision ^ (revision >>> 32));
        result = prime * result + ((stickerItemFortumoNameSuffix == null) ? 0 : stickerItemFortumoNameSuffix.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FortumoProductName [androidFortumoPurchaseId="
                + androidFortumoPurchaseId + ", username=" + username
                + ", revision=" + revision + ", stickerItemFortumoNameSuffix="
                + stickerItemFortumoNameSuffix + "]";
    }
}

/*
 * Static string helpers: null-tolerant defaults and blank checks, percent-hex encoding of UTF-16
 * bytes, a paired escape and unescape of a fixed set of characters as HTML entities, regex removal
 * of character sets, and joining, splitting and validating comma lists. htmlEncode and htmlDecode
 * work as a pair: every entity htmlEncode writes is one htmlDecode maps back, and htmlDecode
 * rejects any other entity. The removal methods and isUnsafe share the character arrays at the
 * bottom, whose regex character classes the static initializer builds once.
 */
package com.obtazo.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * String helper functions for common use cases.
 */
public final class StringLean {
    public static final String EMPTY = "";
    
    public static String defaultString(String str) {
        return str == null ? EMPTY : str;
    }
    
    /**
     * Writes each UTF-16 big-endian byte as %XX in uppercase hex; the & 0xFF maps a negative byte
     * to 0..255 first. Example: "A" gives bytes 0x00 0x41, so "%00%41"; a character outside the
     * BMP gives its surrogate pair, four bytes. A null src throws NullPointerException.
     */
    public static String encodeUCS2(String src) throws UnsupportedEncodingException
    {
        byte[] bytes=src.getBytes("UTF-16BE");
        StringBuffer reValue=new StringBuffer();
        for(byte b : bytes) {
            String temp = Integer.toHexString(b & 0xFF);
            // A byte below 0x10 yields one hex digit and is padded: 0x0a gives "a", appended as
            // "%0a" and uppercased to "%0A".
            if(temp.length()== 1){
                reValue.append("%0"+temp);
            } else {
                reValue.append("%"+temp);
            }
        }
        return reValue.toString().toUpperCase();
    }
    
    /**
     * Returns defaultValue for null, empty or whitespace-only s, as judged by isBlank; otherwise s
     * itself, untrimmed.
     */
    public static String get(String s, String defaultValue){
        return isBlank(s) ? defaultValue : s;
    }

    /**
     * Copies plain characters and replaces each &name; with the character htmlEncode escaped; null
     * returns null. With testSafety, raw characters in UNSAFE_CHARS are dropped; the check applies
     * to characters read from the input, not to characters an entity produces.
     */
    public static String htmlDecode(String htmlEncodedText, boolean testSafety) {
        if (htmlEncodedText != null) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0, length = htmlEncodedText.length(); i < length;) {
                char c = htmlEncodedText.charAt(i++);
                // '&' is not in UNSAFE_CHARS, so entity markers get past this filter.
                if (testSafety && isUnsafe(c)) {
                    continue;
                }

                if ('&' == c) {
                    // i already points past the '&'. Every '&' needs a later ';': when there is
                    // none, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
                    int semiColon = htmlEncodedText.indexOf(';', i);
                    String entity = htmlEncodedText.substring(i, semiColon);
                    // Resume after the ';' so the entity text is not copied. Example: "a&lt;b"
                    // reads entity "lt", appends '<', then continues at 'b'.
                    i = semiColon + 1;

                    if (entity.equals("lt")) {
                        buf.append("<");
                    } else if (entity.equals("gt")) {
                        buf.append(">");
                    } else if (entity.equals("amp")) {
                        buf.append("&");
                    } else if (entity.equals("quot")) {
                        buf.append('\"');
                    } else if (entity.equals("#123")) {
                        buf.append('{');
                    } else if (entity.equals("#125")) {
                        buf.append('}');
                    } else if (entity.equals("#91")) {
                        buf.append('[');
                    } else if (entity.equals("#93")) {
                        buf.append(']');
                    } else if (entity.equals("#92")) {
                        buf.append('\\');
                    } else if (entity.equals("#10")) {
                        buf.append('\n');
                    } else if (entity.equals("#13")) {
                        buf.append('\r');
                    } else if (entity.equals("#36")) {
                        buf.append('$');
                    } else {
                        // Any entity htmlEncode never writes, such as &#39; or &nbsp;, aborts the
                        // whole decode.
                        throw new RuntimeException("Unknown/unsupported html entity &"
                                + entity + ";");
                    }
                } else {
                    buf.append(c);
                }
            }
            htmlEncodedText = buf.toString();
        }
        return htmlEncodedText;
    }
    
    /**
     * Replaces twelve characters with entities, named ones for < > & " and decimal numeric ones
     * for the other eight, and copies all other characters; null returns null. Example: "a<$"
     * becomes "a&lt;&#36;".
     */
    public static String htmlEncode(String plainText) {
        if (plainText != null) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0, length = plainText.length(); i < length; i++) {
                char c = plainText.charAt(i);
                switch (c) {
                case '{':
                    buf.append("&#123;");
                    break;
                case '}':
                   
                    buf.append("&#125;");
                   break;
                case '[':
                   
                    buf.append("&#91;");
                   break;
                case ']':
                   
                    buf.append("&#93;");
                   break;
                case '\\':
                   
                    buf.append("&#92;");
                   break;
                case '\n':
                   
                    buf.append("&#10;");
                   break;
                case '\r':
                   
                    buf.append("&#13;");
                   break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '$':
                   
                    buf.append("&#36;");
                   break;
                default:
                    buf.append(c);
                    break;
                }
            }
            plainText = buf.toString();
        }
        return plainText;
    }
    
    /**
     * trim() strips every character up to U+0020, so strings of only spaces, tabs or newlines
     * count as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
    
    /**
     * Linear scan of the eight-character UNSAFE_CHARS array; called once per input character by
     * htmlDecode when testSafety is set.
     */
    private static boolean isUnsafe(char c) {
        boolean isUnsafe = false;
        for (char unsafe : UNSAFE_CHARS) {
            if (unsafe == c) {
                isUnsafe = true;
                break;
            }
        }
        return isUnsafe;
    }
    
    /**
     * Uses "," with no space as the separator.
     */
    public static <T> String join(List<T> items) {
        return join(items, ",");
    }
    
    /**
     * Null items are skipped and add no separator, so [a, null, b] gives "a,b"; other items are
     * appended via StringBuilder.append(Object). An empty or all-null list gives ""; a null list
     * throws.
     */
    public static <T> String join(List<T> items, String seperator) {
        StringBuilder sb = new StringBuilder(256);
        boolean first = true;
        for (Iterator<T> it = items.iterator(); it.hasNext();) {
            T item = it.next();
            if (item != null) {
                // first stays true until a non-null item is written, so leading nulls produce no
                // leading separator.
                if (!first) {
                    sb.append(seperator);
                }    
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * Removes every '<' and '>'; null is returned as null.
     */
    public static String removeAngleBracket(String raw){
        return raw != null ? raw.replaceAll(ANGLE_BRACKET_PATTERN, EMPTY) : raw;
    }
    
    /**
     * Drops at most one leading '/' and then trims, so the slash must be the very first character:
     * " /a" is not stripped and becomes "/a". A null path throws.
     */
    public static String removeHeadSlash(String path){
        return path.startsWith("/") ? path.substring(1, path.length()).trim() : path.trim();
    }
    
    /**
     * Removes every character listed in STRONG_UNSAFE_CHARS; null is returned as null.
     */
    public static String removeStrongUnsafe(String raw){
        return raw != null ? raw.replaceAll(STRONG_UNSAFE_CHARS_PATTERN, EMPTY) : raw;
    }
    
    /**
     * Removes every character listed in UNSAFE_CHARS; null is returned as null.
     */
    public static String removeUnsafe(String rawHtml) {
        return rawHtml != null ? rawHtml.replaceAll(UNSAFE_CHARS_PATTERN, EMPTY) : rawHtml;
    }
    
    /**
     * Splits on commas, absorbing whitespace around each comma, trims the parts and drops empty
     * ones. Example: " a , ,b, " splits to [" a", "", "b"] because split discards trailing
     * empties, trims to [a, "", b], and returns [a, b]. Blank input gives an immutable empty list;
     * otherwise the list is fixed-size.
     */
    public static List<String> splitTrim(String commaString){
        if (isBlank(commaString)) {
            return Collections.emptyList();
        }
        String[] subs = commaString.split("\\s*,\\s*");
        int blankCount = 0;
        for (int i = 0; i < subs.length; ++i) {
            // The split pattern only eats whitespace next to commas, so the start of the first
            // part and the end of the last can still carry spaces.
            subs[i] = subs[i].trim();
            if (subs[i].length() == 0) {
                ++blankCount;
            }
        }
        
        // Blanks were counted in the first pass so the result array can be sized exactly.
        if (blankCount > 0) {
            String[] trimed = new String[subs.length - blankCount];
            int trimedIndex = 0;
            for (String sub : subs) {
                if (sub.length() != 0) {
                    trimed[trimedIndex] = sub;
                    ++trimedIndex;
                }
            }
            return Arrays.asList(trimed);   
        } else {
            return Arrays.asList(subs);
        }
    }
    
    /**
     * A null object gives the four-letter text "null" rather than throwing.
     */
    public static String toString(Object obj){
        return obj == null ? "null" : obj.toString();
    }

    /**
     * Null or whitespace-only input becomes ""; anything else is trimmed.
     */
    public static String trimToEmpty(String raw){
        return get(raw, EMPTY).trim();
    }
    
    /**
     * Returns an empty list when the input is blank or every comma-separated element has
     * non-whitespace content; otherwise a one-message list naming elementTitle and quoting the
     * whole input. Example: "a,,b" splits to [a, "", b] and the empty middle element yields the
     * message; so does a trailing comma, as in "a,".
     */
    public static List<String> validateCommaSeparatedString(String commasString, String elementTitle){
        if (isBlank(commasString)) {
            return Collections.emptyList();
        }
        String[] rawStrings = commasString.split("\\s*,\\s*", -1);
        // The negative limit keeps trailing empty parts, so an input of only commas, such as ",",
        // splits to blank elements.
        if (rawStrings.length == 0) {
            return Arrays.asList("Invalid blank " + elementTitle + ":'" + commasString + "'");
        }
        
        // The scan stops at the first blank element, so one message is returned however many
        // elements are blank.
        for (String raw : rawStrings) {
            if (isBlank(raw)) {
                return Arrays.asList("Invalid blank " + elementTitle + ":'" + commasString + "'");
            }
        }
        return Collections.emptyList();
    }
    
    /**
     * Regex character class matching either angle bracket.
     */
    private static final String ANGLE_BRACKET_PATTERN = "[\\<\\>]";

    
    /**
     * Characters isUnsafe checks and UNSAFE_CHARS_PATTERN removes.
     */
    private static final char[] UNSAFE_CHARS = { '{', '}', '[', ']', '\\', '<', '>', '\"' };
   
    /**
     * Superset of UNSAFE_CHARS that also lists '&' and URL and punctuation characters; it feeds
     * STRONG_UNSAFE_CHARS_PATTERN, which removeStrongUnsafe uses.
     */
    private static final char[] STRONG_UNSAFE_CHARS = { '{', '}', '[', ']', '\\', '<', '>', '\"', '&', '?', '\'', '%', '$', '#', ';', ':', '/', ',', '=' };
    private static final String UNSAFE_CHARS_PATTERN;
    private static final String STRONG_UNSAFE_CHARS_PATTERN;
    
    static {
        // Builds a character class with a backslash before each character, so [ ] and \ match
        // literally; java.util.regex accepts a backslash before any non-letter, and every listed
        // character is a non-letter.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (char uChar : UNSAFE_CHARS) {
            sb.append("\\").append(uChar);
        }
        sb.append("]");
        UNSAFE_CHARS_PATTERN = sb.toString();
        
        // Same construction for the larger set; a fresh builder keeps the first pattern's text out
        // of it.
        sb = new StringBuilder();
        sb.append("[");
        for (char uChar : STRONG_UNSAFE_CHARS) {
            sb.append("\\").append(uChar);
        }
        sb.append("]");
        STRONG_UNSAFE_CHARS_PATTERN = sb.toString();
    }
    
    
    /**
     * Private so the helper class is never instantiated.
     */
    private StringLean() {
        
    }
}

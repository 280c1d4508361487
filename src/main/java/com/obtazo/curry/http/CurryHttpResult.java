package com.obtazo.curry.http;

import org.apache.commons.lang3.StringUtils;

/**
 * Body text and status code of one HTTP response. The body of an error status is kept too.
 */
public class CurryHttpResult {
    private final String content;
    private final int statusCode;

    public CurryHttpResult(String content, int statusCode) {
        this.content = content;
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    /**
     * True for a 2xx status with a body that is not blank.
     */
    public boolean isValidWithContent() {
        return statusCode >= 200 && statusCode < 300 && StringUtils.isNotBlank(content);
    }
}

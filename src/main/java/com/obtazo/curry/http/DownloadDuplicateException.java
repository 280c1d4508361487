/*
 * Signals that a download for the same URL is already running; its message key is
 * file_downloading.
 */
package com.obtazo.curry.http;

import com.obtazo.curry.model.DomainException;

public class DownloadDuplicateException extends DomainException {

    private static final long serialVersionUID = 5319973804560579589L;
    
    @Override
    public String getI18nKey () {
        return "file_downloading";
    }
    
}

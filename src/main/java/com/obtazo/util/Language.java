/*
 * Lists supported languages, each with the locale codes it includes and excludes. The codes are
 * given as one comma-separated string per constant and split into a list at construction.
 */
package com.obtazo.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * supported language <br/>
 * 
 */
public enum Language {
    DEFAULT(null, null),
    TRADITIONAL_CHINESE("zh_TW,zh_HK,zh_SG", null),
    SIMPLIFIED_CHINESE("zh_CN", null),
    JAPANESE("ja_JP", null), 
    MALAYSIA("ms_MY,en_MY", null),
    THAI("th_TH,en_TH", null), 
    SPANISH("es_ES,es_US,es_MX,es_AR,es_BO,es_CA,es_CH,es_CL,es_CO,es_CR,es_DO,es_EC,es_FR,es_GB,es_GT,es_HN,es_NI,es_PA,es_PE,es_PR,es_PY,es_SA,es_SV,es_UY,es_VE", null), 
    ENGLISH("en_US", null), 
    GERMAN("de_AT,de_BE,de_CH,de_DE,de_FR,de_GB,de_IE,de_IT,de_LI,de_LU,de_NL,de_PT", null);

    /** commas will be removed */
    private Language(String includeStr, String excludeStr) {
        // A null string gives an empty list, as for DEFAULT and every exclude list. "ms_MY,en_MY"
        // becomes [ms_MY, en_MY], and the list from Arrays.asList cannot grow or shrink.
        this.includes = includeStr == null ? Collections.<String>emptyList() : Arrays.asList(includeStr.split(","));
        this.excludes = excludeStr == null ? Collections.<String>emptyList() : Arrays.asList(excludeStr.split(","));
    }

    private final List<String> includes;
    private final List<String> excludes;

    public List<String> getExcludes() {
        return excludes;
    }

    public List<String> getIncludes() {
        return includes;
    }

}

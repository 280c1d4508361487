/*
 * Maps client platform names to enum constants and back, using the lower-case clientValue of each
 * constant.
 */
package com.obtazo.util;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a client operating system that a device is running.
 * 
 */
public enum ClientPlatform {

    ANDROID(
            "android"), 
    IOS(
            "ios");

    public static Set<ClientPlatform> parse(Set<String> rawPlatforms) {
        EnumSet<ClientPlatform> set = EnumSet.noneOf(ClientPlatform.class);
        for (String rawPlatform : rawPlatforms) {
            // The result is an EnumSet, so duplicate names collapse and iteration follows
            // declaration order, ANDROID before IOS.
            set.add(parse(rawPlatform));
        }
        return set;
    }

    public static ClientPlatform parse(String platform) {
        // Upper-cases the input before valueOf, so "android" and "Android" both give ANDROID. A
        // name matching no constant throws IllegalArgumentException, and null throws
        // NullPointerException.
        return valueOf(platform.toUpperCase());
    }

    public static Set<String> toString(Set<ClientPlatform> platforms) {
        Set<String> set = new LinkedHashSet<String>();
        for (ClientPlatform platform : platforms) {
            set.add(platform.getClientValue());
        }
        return set;
    }

    private final String clientValue;

    private ClientPlatform(String clientValue) {
        this.clientValue = clientValue;
    }

    public String getClientValue() {
        return clientValue;
    }
}

/*
 * Names the login failure codes and looks one up by its number, falling back to UNKNOWN_CODE.
 */
package com.obtazo.curry.endpoint.frame;

public enum LoginErrorType {
    PLATFORM_ERROR(0),
    AUTHENTICATION_FAIL(1),
    UNKNOWN_CODE(98),
    VERSION_INCOMPATIABLE(99);
    
    /**
     * Scans the constants in declaration order. An unmatched code such as 5 returns UNKNOWN_CODE,
     * and so does 98 itself.
     */
    public static LoginErrorType getByCode(int code) {
        for (LoginErrorType loginErrorType : values()) {
            if (loginErrorType.getCode() == code) return loginErrorType;
        }
        return UNKNOWN_CODE;
    }

    private final int code;

    private LoginErrorType(int code) { this.code = code; }
    int getCode() { return code; }
}

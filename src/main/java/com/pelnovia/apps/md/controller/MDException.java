package com.pelnovia.apps.md.controller;

/**
 * An error with a code telling what went wrong, so the caller can react to it. Code 1004 means
 * the data could not be decrypted with the passphrase given; Main then asks for it again.
 */
public class MDException extends Exception {

    private final int code;

    public MDException(int code, String message) {
        super(message);
        // The code is set once and never checked; any int is accepted.
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Unchecked exception carrying a numeric code; getMessage returns the message kept here, because
 * the superclass never receives it.
 */
package com.garnevex.wallet.exception;

public class WalletException extends RuntimeException {

    private int code;
    private String message;

    public WalletException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

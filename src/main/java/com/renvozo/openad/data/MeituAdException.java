/*
 * Carries a numeric code and a message for a failed ad operation. The two constructors without a
 * code use -1. setErrorMessage changes only getErrorMessage and toString; getMessage keeps the
 * text given at construction.
 */
package com.renvozo.openad.data;

/**
 * The error handed to the wrappers' failure callbacks: a code and a message.
 */
public class MeituAdException extends Exception {

    private int errorCode;
    private String errorMessage;

    public MeituAdException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public MeituAdException(String errorMessage) {
        // Delegates with code -1, so every code-less error reports -1.
        this(-1, errorMessage);
    }

    public MeituAdException(Exception cause) {
        super(cause);
        this.errorCode = -1;
        // A null cause leaves the message null. Otherwise it is the cause's toString, which is the
        // class name followed by its message.
        this.errorMessage = cause == null ? null : cause.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MeituAdException{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}

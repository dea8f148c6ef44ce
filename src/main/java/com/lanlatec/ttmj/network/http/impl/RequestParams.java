package com.lanlatec.ttmj.network.http.impl;

import java.io.File;

public interface RequestParams {
    void cancel();

    /**
     * Adds a string parameter to this object.
     */
    void putString(String key, String value);

    /**
     * Adds a long parameter to this object.
     */
    void putLong(String key, long value);

    /**
     * Adds a double parameter to this object.
     */
    void putDouble(String key, double value);

    /**
     * Adds a character parameter to this object.
     */
    void putChar(String key, char value);

    /**
     * Adds a float parameter to this object.
     */
    void putFloat(String key, float value);

    /**
     * Adds a file parameter to this object.
     */
    void putFile(String key, File file);

    /**
     * Appends a string parameter.
     */
    void appendString(String key, String value);

    /**
     * Adds a byte-array parameter to this object.
     */
    void putBytes(String key, byte[] bytes);

    /**
     * Sets a string parameter within this object.
     */
    void setString(String key, String value);

    /**
     * Appends a long parameter.
     */
    void appendLong(String key, long value);

    /**
     * Appends a float parameter.
     */
    void appendFloat(String key, float value);

    /**
     * Adds an integer parameter to this object.
     */
    void putInt(String key, int value);

    /**
     * Adds a byte parameter to this object.
     */
    void putByte(String key, byte value);

    /**
     * Appends a character parameter.
     */
    void appendChar(String key, char value);

    /**
     * Appends a double parameter.
     */
    void appendDouble(String key, double value);

    /**
     * Adds a boolean parameter to this object.
     */
    void putBoolean(String key, boolean value);

    /**
     * Adds a short parameter to this object.
     */
    void putShort(String key, short value);

    /**
     * Adds a text parameter to this object.
     */
    void putText(String key, String contentText);

    /**
     * Sets the request's URL.
     */
    void remove(String key);

    /**
     * Appends a short parameter.
     */
    void appendShort(String key, short value);

    /**
     * Sets a float parameter within this object.
     */
    void setFloat(String key, float value);

    /**
     * Appends an integer parameter.
     */
    void appendInt(String key, int value);

    /**
     * Sets a long parameter within this object.
     */
    void setLong(String key, long value);

    /**
     * Appends a boolean parameter.
     */
    void appendBoolean(String key, boolean value);

    /**
     * Sets a double parameter within this object.
     */
    void setDouble(String key, double value);

    /**
     * Sets a character parameter within this object.
     */
    void setChar(String key, char value);

    /**
     * Sets a byte parameter within this object.
     */
    void setByte(String key, byte value);

    /**
     * Sets a short parameter within this object.
     */
    void setShort(String key, short value);

    /**
     * Sets a boolean parameter within this object.
     */
    void setBoolean(String key, boolean value);

    /**
     * Appends a byte parameter.
     */
    void appendByte(String key, byte value);

    /**
     * Sets an integer parameter within this object.
     */
    void setInt(String key, int value);
}

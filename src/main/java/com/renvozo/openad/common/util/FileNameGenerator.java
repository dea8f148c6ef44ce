/*
 * Contract for turning an image URI into a file name.
 */
package com.renvozo.openad.common.util;

public interface FileNameGenerator {

    public String generate(String imageUri);
}

/*
 * Subclasses the androidx FileProvider unchanged, giving a separately declarable provider class.
 */
package com.renvozo.openad.jiguanglib;

import androidx.core.content.FileProvider;

public class UnionJiGuangProvider extends FileProvider {
}

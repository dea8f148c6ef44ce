package com.lanlatec.ttmj.db.model;

/**
 * Declares an empty final class with no fields or methods.
 */
public final class ModelRegistry {
}

package com.lanlatec.report;

/**
 * Automatically generated file. Do not modify!
 */
public final class R {

  private R() {}
}

package com.danikula.videocache.file

/**
 * The cache file a dispatch is made for; the dispatcher only keeps it.
 */
class FileCache

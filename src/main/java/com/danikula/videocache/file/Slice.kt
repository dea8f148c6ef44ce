package com.danikula.videocache.file

/**
 * A cached byte range [start, end) of a video file.
 */
class Slice(val start: Int, val end: Int)

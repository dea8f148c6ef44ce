/*
 * Declares an empty class with no members or behavior.
 */
package com.lanlatec.ttmj.util.image.glide.progress

class ProgressStub

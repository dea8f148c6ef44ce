/*
 * Keeps a process-wide HashMap from Int keys to WorkModel objects held through soft references,
 * which the garbage collector may clear.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.db.model.WorkModel
import java.lang.ref.SoftReference

object WorkCache {
    val workCache: HashMap<Int, SoftReference<WorkModel>> = HashMap<Int, SoftReference<WorkModel>>()
}

package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.d3_2
import kotlinx.coroutines.g1_2
import kotlinx.coroutines.t0_2
import kotlinx.coroutines.u0_2

val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),throwable)
    throwable.printStackTrace()
    throwable is SocketTimeoutException
  }

val scope : t0_2 = u0_2.a(d3_2.c().plus(g1_2.c()).plus(exceptionHandler))

fun createScope(): t0_2 {
  return u0_2.a(d3_2.c().plus(g1_2.e()).plus(exceptionHandler))
}

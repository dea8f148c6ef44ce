/*
 * Stand-in for Android_CN_OAID's callback (com.github.gzuliyujiang.oaid.IGetter, not served), under
 * the shortened name the app calls it by: a(id) = onOAIDGetComplete(id), b(e) = onOAIDGetError(e).
 */
package com.github.gzuliyujiang.oaid;

public interface d_2 {

    void a(String id);

    void b(Exception exception);
}

/*
 * Estimates link bandwidth by sampling the active network's downstream and upstream kilobits per
 * second once a second on a background thread. It smooths the samples into two shared values,
 * which stay -1 until the first sample with capabilities arrives. startMonitor does nothing below
 * API 23 or without ACCESS_NETWORK_STATE. Each start interrupts any earlier thread before
 * launching a new one.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.net

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat

object NetSpeedMonitor {

    @JvmStatic
    @Volatile
    var downloadSpeed = -1

    @JvmStatic
    @Volatile
    var uploadSpeed = -1

    private var monitorThread: Thread? = null

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun startMonitor(context: Context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val connectivityManager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Interrupting the earlier thread keeps only one sampler writing to the speeds.
            stopMonitor()
            monitorThread = Thread(
                {
                    while(!Thread.interrupted()) {
                        try {
                            // An interrupt during the sleep throws here and ends the loop; an
                            // interrupt between sleeps is caught by the loop check.
                            Thread.sleep(1000)
                        } catch(e: Exception) {
                            break
                        }
                        // Read on every sample so that each sample sees the current network.
                        val networkCapabilities =
                            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        if(networkCapabilities != null) {
                            val currentDownloadBandwidth =
                                networkCapabilities.linkDownstreamBandwidthKbps
                            val currentUploadBandwidth =
                                networkCapabilities.linkUpstreamBandwidthKbps
                            // The -1 marker is reset to 0 so the first average does not include
                            // it.
                            if (downloadSpeed == -1) {
                                downloadSpeed = 0
                            }
                            if (uploadSpeed == -1) {
                                uploadSpeed = 0
                            }
                            // Each new value is the mean of the old value and the sample, so older
                            // samples fade by half each second. Starting from 0, samples of 1000
                            // give 500 and then 750.
                            downloadSpeed = (downloadSpeed + currentDownloadBandwidth) / 2
                            uploadSpeed = (uploadSpeed + currentUploadBandwidth) / 2
                        }
                    }
                }, "net_speed"
            ).apply { start() }
        }
    }

    @JvmStatic
    fun stopMonitor() {
        try {
            monitorThread?.interrupt()
        } catch(e: Throwable) {
        }
    }

    @JvmStatic
    fun prepare() {
    }

    @JvmStatic
    fun release() {
    }

}

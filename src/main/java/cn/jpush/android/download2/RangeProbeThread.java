/*
 * Probes download URLs on a background thread with HTTP GET to learn their content length and
 * whether the server advertises byte ranges, then reports through ProbeCallback. run2 records the
 * running thread so cancel can interrupt it, and running shows whether a probe is in progress. The
 * constructor fills the URL list with one entry. The loop adds up the sizes over the list and
 * stops at the first response that is not 200.
 */
package cn.jpush.android.download2;

import cn.jpush.android.common.BaseThread;
import cn.jpush.android.helper.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RangeProbeThread extends BaseThread {

    private String currentUrl;
    private List<String> urls;
    private volatile boolean running;
    private volatile Thread runner;
    private final ProbeCallback callback;

    /**
     * Calls onSuccess with the summed Content-Length and the range flag once every URL has
     * answered 200. Otherwise it calls onError with the status code text, or with the exception
     * message when something throws.
     */
    @Override
    public void run2() {
        runner = Thread.currentThread();
        running = true;
        HttpURLConnection connection = null;
        int code = 0;
        try {
            int totalSize = 0;
            boolean isSupportRange = false;
            boolean isConnectSuccess = false;
            for (String downloadUrl : urls) {
                currentUrl = downloadUrl;
                connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // getResponseCode sends the request, bounded by the 15-second connect and read
                // timeouts set just before it.
                code = connection.getResponseCode();
                int fileSize = connection.getContentLength();
                if (code != HttpURLConnection.HTTP_OK) {
                    isConnectSuccess = false;
                    Logger.warn("InAppConnectThread", "InAppConnectThread==>run()#####" + currentUrl + "*****server error: " + code);
                    break;
                } else {
                    String range = connection.getHeaderField("Accept-Ranges");
                    //这里取所有文件大小汇总
                    if ("bytes".equals(range)) {
                        isSupportRange = true;
                    }
                    totalSize += fileSize;
                    isConnectSuccess = true;
                    Logger.debug("InAppConnectThread", "downloadUrl: " + currentUrl + ", connect success, fileSize: " + totalSize + ", isSupportRange: " + isSupportRange);
                }
            }
            if (callback != null) {
                if (!isConnectSuccess) {
                    callback.onError("server error: " + code);
                } else {
                    callback.onSuccess(isSupportRange, totalSize);
                }
            }
        } catch (Throwable e) {
            Logger.warn("InAppConnectThread", "connect url: " + currentUrl + ", exception: " + e.getMessage());
            running = false;
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        } finally {
            // running and runner are cleared on every exit, so isRunning and cancel see an idle
            // probe afterwards.
            running = false;
            runner = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * fileSize in onSuccess is the int sum of the Content-Length values of all probed URLs.
     */
    interface ProbeCallback {
        void onError(String errorMsg);

        void onSuccess(boolean isSupportRange, int fileSize);
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * currentUrl starts as url, so log messages can name it even before run2 starts.
     */
    public RangeProbeThread(final String url, ProbeCallback callback) {
        this.currentUrl = url;
        this.callback = callback;
        urls = new ArrayList<String>() {
            {
                add(url);
            }
        };
        threadName = "InAppConnectThread";
    }

    /**
     * Interrupts only while run2 is executing. Before it starts and after it ends, runner is null
     * and this call does nothing.
     */
    public void cancel() {
        Thread t = runner;
        if (t != null) {
            t.interrupt();
        }
    }
}

package result;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.UrlBean;

/**
 * Outcome of one dispatch: the url to fetch, the chosen base url (url entry) and file, and the
 * limits that come with it (speed limit below 0 = no speed check, timeouts 0 = defaults).
 */
public class DispatchResult {
    private String url;
    private UrlBean urlEntry;
    private FileBean videoInfo;
    private int speedLimit = -1;
    private int readTimeout;
    private int connectTimeout;

    public DispatchResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The chosen entry's prefix, e.g. "http://cdn/" ("" before a choice).
     */
    public String getBaseUrl() {
        if (urlEntry == null) {
            return "";
        }
        String prefix = urlEntry.getUrlPrefix();
        return prefix == null || prefix.isEmpty() ? urlEntry.getUrl() : prefix;
    }

    public UrlBean getUrlEntry() {
        return urlEntry;
    }

    public void setUrlEntry(UrlBean urlEntry) {
        this.urlEntry = urlEntry;
    }

    public FileBean getVideoInfo() {
        return videoInfo;
    }

    public void setFileBean(FileBean fileBean) {
        this.videoInfo = fileBean;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public String toString() {
        return "DispatchResult{url='" + url + "', base='" + getBaseUrl() + "', file=" + videoInfo + "}";
    }
}

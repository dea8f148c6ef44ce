package playstats;

import java.util.Map;

/**
 * Options handed to the video player: the player configuration and the request parameters.
 */
public class MediaOptions {

    private Map<String, Object> config;
    private Map<String, Object> requestParams;

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }
}

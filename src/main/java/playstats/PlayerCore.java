package playstats;

import com.renvozo.chaos.reporter.params.ReportParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Play statistics of one player: its events, what they found, and the report made when playback
 * stops.
 */
public class PlayerCore {

    private final PlayInfo playInfo = new PlayInfo();
    private final PlayerEvents events = new PlayerEvents(playInfo);
    private ReportParams lastReport;

    public PlayerEvents getEvents() {
        return events;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public Map<String, Object> getRequestParams(int requestType) {
        Map<String, Object> params = new HashMap<>();
        params.put("request_type", requestType);
        params.put("local_file", playInfo.localFile);
        return params;
    }

    public void report(ReportParams reportParams) {
        lastReport = reportParams;
    }
}

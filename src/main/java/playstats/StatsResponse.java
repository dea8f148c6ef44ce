package playstats;

import java.util.HashMap;

/**
 * A built play report and the address it goes to.
 */
public class StatsResponse {
    private String statUrl;
    private HashMap<String, Object> report;

    public void setStatUrl(String statUrl) {
        this.statUrl = statUrl;
    }

    public String getStatUrl() {
        return statUrl;
    }

    public void setReport(HashMap<String, Object> report) {
        this.report = report;
    }

    public HashMap<String, Object> getReport() {
        return report;
    }
}

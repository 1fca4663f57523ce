/*
 * The report-fetch answer, made of a status string and a list of ReportDataGetApi entries.
 */
package shivam.cvm.pinglearn.ReportGetAPI;

import java.util.List;

public class ReportGetResponse {
    private String status;
    private List<ReportDataGetApi> data;

    public String getStatus() {
        return status;
    }

    public List<ReportDataGetApi> getData() {
        return data;
    }
}

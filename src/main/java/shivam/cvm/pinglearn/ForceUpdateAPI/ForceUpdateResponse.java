/*
 * Holds the status string of the force-update answer, read back through getStatus.
 */
package shivam.cvm.pinglearn.ForceUpdateAPI;

public class ForceUpdateResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}

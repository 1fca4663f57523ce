/*
 * The avatars answer: a bucket name, a folder, and a list of Datum entries that each carry one
 * picture url.
 */
package shivam.cvm.pinglearn.ProfilePicRetrofitAPI;

import java.util.List;

public class AvatarsResponse {
    private String bucket;
    private String folder;
    private List<Datum> data;

    public String getBucket() {
        return bucket;
    }

    public String getFolder() {
        return folder;
    }

    public List<Datum> getData() {
        return data;
    }
}

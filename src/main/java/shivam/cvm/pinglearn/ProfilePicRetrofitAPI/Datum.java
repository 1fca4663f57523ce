/*
 * One entry in the avatars list, holding a single picture url.
 */
package shivam.cvm.pinglearn.ProfilePicRetrofitAPI;

public class Datum {
    private String url;

    public String getUrl() {
        return url;
    }
}

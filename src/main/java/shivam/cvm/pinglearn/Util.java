/*
 * Builds an S3 TransferUtility whose S3 client gets its credentials from a Cognito identity pool
 * that is reached with anonymous credentials. Both clients use the AP_SOUTHEAST_1 region and are
 * pointed at the endpoint in urls.s3ImageUrlAvatars. Each call builds new clients, and nothing is
 * cached between calls.
 */
package shivam.cvm.pinglearn;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class Util {

    // S3 and the Cognito identity pool behind urls.s3ImageUrlAvatars (the "pinglearn.storage" setting)
    public static TransferUtility getTransferUtility(Context context) {
        // The application context is used so that the returned utility keeps no reference to the
        // calling activity.
        Context appContext = context.getApplicationContext();
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // The Cognito client is moved to the storage endpoint only when that endpoint is not an
        // amazonaws.com host; otherwise it keeps its regional default.
        if (!urls.s3ImageUrlAvatars.contains(".amazonaws.com")) {
            identityClient.setEndpoint(urls.s3ImageUrlAvatars);
        }
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                appContext, null, Constants.COGNITO_POOL_ID, null, null, identityClient, null);

        AmazonS3Client s3 = new AmazonS3Client(credentials);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3.setEndpoint(urls.s3ImageUrlAvatars);
        // Path-style access puts the bucket name in the URL path rather than the host name, so
        // requests work against a single custom endpoint.
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        return TransferUtility.builder().s3Client(s3).context(appContext).build();
    }
}

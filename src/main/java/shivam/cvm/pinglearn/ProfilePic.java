/*
 * Dialog fragment that sets the user's profile picture from a server-provided list of avatars or
 * from the gallery or camera, then uploads it to S3 under profilePicsStudent/ plus the user ID. On
 * view creation it asks for camera and storage permissions and fetches the avatar list with
 * Retrofit, splitting the URLs between two lists for the adapter. selection(url) downloads an
 * avatar on a background AsyncTask, uploads a compressed JPEG through TransferUtility and saves a
 * PNG copy as Pinglearn/Profile/profile.png. Gallery picks arrive in onActivityResult and go
 * straight to upload. The dialog closes when an upload completes or the download task ends, and
 * the optional dismiss listener is then told.
 */
package shivam.cvm.pinglearn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pinglearn.R;
import com.vistrav.ask.Ask;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.ProfilePicRetrofitAPI.AvatarsResponse;
import shivam.cvm.pinglearn.ProfilePicRetrofitAPI.Datum;
import shivam.cvm.pinglearn.ProfilePicRetrofitAPI.ProfilePicRetroAPI;
import shivam.cvm.pinglearn.ProfilePictureRecycler.ProfilePicAdapter;

import static shivam.cvm.pinglearn.Constants.LOADING_COLOR;
import static shivam.cvm.pinglearn.Constants.LOADING_CONTENT;

public class ProfilePic extends DialogFragment {

    public static final String TAG = "ProfilePic";
    private static final int REQUEST_IMAGE_FROM_GALLERY = 100;
    /**
     * Avatar keys as returned by the server, kept in response order.
     */
    private ArrayList<String> key = new ArrayList<>();
    /**
     * Full URLs of the avatars at even response indexes; avatarUrls2 holds the odd ones.
     */
    private ArrayList<String> avatarUrls1 = new ArrayList<>();
    private ArrayList<String> avatarUrls2 = new ArrayList<>();
    private String bucket, folder;
    private RecyclerView profilePicRecycler;
    private Button fromInternal;
    private TransferUtility transferUtility;
    private RecyclerView.Adapter profilePicAdapter;
    /**
     * Progress dialog shown while the avatar list loads; it must be created before initLoading
     * runs.
     */
    private SweetAlertDialog loading;
    private Context context;

    /**
     * Optional callback, forwarded from onDismiss so the host can react when this dialog closes.
     */
    private DialogInterface.OnDismissListener onDismissListener;




    /**
     * Sets the bar colour, title and non-cancelable state; it needs loading to be non-null, so it
     * runs right after the dialog is built in onCreateView.
     */
    private void initLoading() {
        loading.getProgressHelper().setBarColor(Color.parseColor(LOADING_COLOR));
        loading.setTitleText(LOADING_CONTENT);
        loading.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.profile_pic_layout, container);
        // getActivity is non-null only while the fragment is attached, and this Context is reused
        // for dialogs, permission checks and file paths.
        context = getActivity();
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();

        transferUtility = Util.getTransferUtility(context);
        profilePicRecycler = (RecyclerView) rootView.findViewById(R.id.recycleProfilePic);
        profilePicRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        fromInternal = (Button) rootView.findViewById(R.id.uploadFromGal);

        // Only asks for the permissions and does not wait for the answer, so the click handler
        // below checks them again.
        Ask.on(getActivity())
                .forPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withRationales("Camera and Storage are required for accessing Camera and gallery")
                .go();

        // Starts the avatar-list request at once; the loading dialog stays up until a response or
        // failure arrives.
        getUrls();

        fromInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three permissions must be granted; otherwise the click does nothing and
                // shows no message.
                if (checkWriteExternalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        checkWriteExternalPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        checkWriteExternalPermission(Manifest.permission.CAMERA)) {
                    if (AppStatus.getInstance(context).isOnline()) {
                        gallery();
                    } else {

                        Dialogs.noInterntDialog(context);
                    }
                }
            }
        });


        return rootView;
    }

    private boolean checkWriteExternalPermission(String permission) {
        // True only for PERMISSION_GRANTED; checkCallingOrSelfPermission also counts the app's own
        // grants.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void gallery() {
        // Single-selection picker with a camera option. Because the fragment starts it, the result
        // comes back to this fragment's onActivityResult under REQUEST_IMAGE_FROM_GALLERY.
        MultiImageSelector.create().showCamera(true).single().start(ProfilePic.this, REQUEST_IMAGE_FROM_GALLERY);
    }

    private void getUrls() {
        loading.show();

        Retrofit retrofit = Dialogs.retrofit();
        // The string argument is passed as given to the avatarsResponse endpoint.
        Call<AvatarsResponse> avatarsResponseCall = retrofit.create(ProfilePicRetroAPI.class).avatarsResponse("blabla");
        avatarsResponseCall.enqueue(new Callback<AvatarsResponse>() {
            @Override
            public void onResponse(Call<AvatarsResponse> call, Response<AvatarsResponse> response) {
                AvatarsResponse avatarsResponse = response.body();
                // A null body, for example on an error HTTP status, is routed to onFailure, which
                // dismisses the loader and shows the failure dialog.
                if (avatarsResponse == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                loading.dismiss();

                bucket = avatarsResponse.getBucket();
                folder = avatarsResponse.getFolder();

                // For example, bucket b and folder f give urls.s3ImageUrlAvatars + "b/f/", and
                // each datum URL is appended to that.
                String base = urls.s3ImageUrlAvatars + bucket + "/" + folder + "/";
                List<Datum> datum = avatarsResponse.getData();
                Log.i(TAG, "onResponse: " + datum.size());
                // With five items, indexes 0, 2 and 4 go to the first list and 1 and 3 to the
                // second, so the first list is never shorter.
                for (int index = 0; index < datum.size(); index++) {

                    Datum d = datum.get(index);
                    key.add(d.getUrl());

                    // avatars alternate between the two columns
                    if (index % 2 == 0) {
                        avatarUrls1.add(base + d.getUrl());
                    } else {
                        avatarUrls2.add(base + d.getUrl());
                    }

                }
                // The adapter is built only after both lists are filled, and it also receives this
                // fragment.
                profilePicAdapter = new ProfilePicAdapter(context, avatarUrls1, avatarUrls2, ProfilePic.this);
                profilePicRecycler.setAdapter(profilePicAdapter);
            }

            @Override
            public void onFailure(Call<AvatarsResponse> call, Throwable t) {
                loading.dismiss();
                Dialogs.onFailure(context);
            }
        });


    }

    public void dismissDialog() {
        ProfilePic.this.dismiss();
    }

    /**
     * Does network I/O on the calling thread, so it runs from DownloadImage's background thread.
     * The S3 upload starts first and does not affect the result; the returned value is true only
     * when the local PNG save succeeds. An IOException leaves the result false and skips every
     * step after the failing line.
     */
    public Boolean getBitmapFromURL(String src) {
        Boolean success = false;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            uploadImage(myBitmap);

            success = saveLocal(myBitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Writes the bitmap as a PNG to Pinglearn/Profile/profile.png on external storage, creating
     * the folder if it is missing and deleting any earlier file first.
     */
    private Boolean saveLocal(Bitmap bitmap) {

        File file = new File(Environment.getExternalStorageDirectory() + "/Pinglearn/Profile/");

        if (!file.exists()) {
            file.mkdirs();
        }

        FileOutputStream out = null;
        boolean complete = false;

        try {
            File f = new File(file + "/profile.png");
            if (f.exists()) {
                f.delete();
            }
            out = new FileOutputStream(file + "/profile.png");
            // PNG is lossless, so the quality value of 100 has no effect here.
            complete = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // the result is true only when the bitmap was written and the stream closed cleanly
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                complete = false;
            }
        }

        return complete;
    }


    /**
     * Upload path shared by avatar downloads and gallery picks. It writes the bitmap as PNG into
     * the cache directory, named by the stored user ID, then re-encodes it as a JPEG of at most
     * 512x512 at quality 70. Finally it uploads that JPEG to BUCKET_NAME under profilePicsStudent/
     * plus the user ID. If writing the cache file throws, it returns without uploading.
     */
    private void uploadImage(Bitmap bitmap) {
        // The user ID is both the cache file name and the S3 key suffix; with no stored ID the
        // getter returns NOT AVAILABLE, and that text is used as the name.
        String filename = SharedPreferenceHandler.sharedPreferencesGet(context, SharedPreferenceHandler.SHARED_USER_ID);
        File f = null;
        try {
            f = new File(context.getCacheDir(), filename);
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 0 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Sizes are logged in whole kilobytes by integer division; for example, 150000 bytes logs
        // 146.
        Log.i(TAG, "savePicture: Old Size:" + (f.length() / 1024));
        // f is replaced by the file that Compressor returns, so the JPEG, not the PNG, is what
        // gets uploaded.
        f = new Compressor.Builder(context)
                .setMaxWidth(512)
                .setMaxHeight(512)
                .setQuality(70)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .build()
                .compressToFile(f);
        Log.i(TAG, "savePicture: New Size:" + (f.length() / 1024));

        TransferObserver observer = transferUtility.upload(
                Constants.BUCKET_NAME /* The bucket to upload to */,
                "profilePicsStudent/" + filename /* The key for the uploaded object */,
                f/* The file where the data to upload exists */
        );


        // Attach a listener to get state updates
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState newState) {
                Log.d(TAG, "onStateChanged: " + id + ", " + newState);
                // Only COMPLETED closes the dialog; other states are only logged, and onError also
                // only logs, so the dialog stays open on failure.
                if (newState.equals(TransferState.COMPLETED)) {
                    dismissDialog();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, bytesTotal, bytesCurrent));
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e(TAG, "Error during upload: " + id, ex);
            }

        });

    }

    /**
     * Starts a background download of the chosen avatar URL; onPostExecute closes the dialog when
     * the download and local save end, whether or not they succeeded.
     */
    public void selection(String url) {
        DownloadImage downloadImage = new DownloadImage();
        downloadImage.execute(url);
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only this fragment's picker request with RESULT_OK; a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // The returned list is looped over, so every path in it is decoded and uploaded in
            // turn.
            List<String> path = data.getStringArrayListExtra("select_result");
            for (int i = 0; i < path.size(); i++) {
                Log.i("onActivityResult: ", path.get(i));
                // The options only set ARGB_8888, with no sampling, so the file is decoded at full
                // size and shrunk later by Compressor during upload.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap image = BitmapFactory.decodeFile(path.get(i), bounds);
                uploadImage(image);
            }
        }
    }

    /**
     * Runs getBitmapFromURL off the main thread because it opens a network connection; its boolean
     * result is dropped and null reaches onPostExecute.
     */
    class DownloadImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            getBitmapFromURL(strings[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after the background work and closes the dialog even when
            // the download failed.
            dismissDialog();
            super.onPostExecute(s);
        }
    }
}

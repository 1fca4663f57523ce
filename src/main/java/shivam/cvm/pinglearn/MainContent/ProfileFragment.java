/*
 * Shows the signed-in student's profile from values kept in shared preferences, and lets them
 * change the avatar, open settings or the profile editor, share a referral code, or pick a school
 * ID image to upload to S3. onCreateView first runs init to bind views, fonts and the avatar URL,
 * then load to fill in the text and the grade badge, and then routes the five clickable views to
 * onClick. The avatar URL built in init is reused by onResume and reloadImage. reloadImage adds a
 * timestamp query so the URL differs after the picture dialog closes. Uploading goes gallery, then
 * onActivityResult, then uploadImage, whose transfer listener shows a success or an error dialog.
 */
package shivam.cvm.pinglearn.MainContent;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bumptech.glide.Glide;
import com.pinglearn.R;
import com.vistrav.ask.Ask;

import java.io.File;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import shivam.cvm.pinglearn.AppSettings.Settings;
import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.EditProfile.EditProfile;
import shivam.cvm.pinglearn.ProfilePic;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.Util;
import shivam.cvm.pinglearn.urls;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code handed to the image selector; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_IMAGE_FROM_GALLERY = 100;
    /**
     * Filled in by load and later used by uploadImage to build the object key, so an upload made
     * before load has run would use null.
     */
    private String user_ID;
    private Context context;
    private SweetAlertDialog success;
    private TransferUtility transferUtility;
    private TextView studentName, schoolName, city, coins;
    private ImageView grade, edit, setting;
    private AvatarView profilePic;
    private LinearLayout uploadID, referFriend;
    private View view;
    private IImageLoader imageLoader;
    private AvatarPlaceholder refreshableAvatarPlaceholder;

    /**
     * Avatar URL without any cache-busting suffix; it stays empty until init runs, so onResume and
     * reloadImage rely on init having run first.
     */
    private String USER_IMAGE = "";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment profile.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle so they survive re-creation of the fragment;
        // onCreate reads them back.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every target is found in init, so this must run after those lookups or RippleClass receives
     * null views.
     */
    private void rippleAll() {
        RippleClass.ripple(setting);
        RippleClass.ripple(edit);
        RippleClass.ripple(referFriend);
        RippleClass.ripple(uploadID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Must run after onCreateView has set the view field, because each findViewById reads it. It
     * also sets the shared HomeActivity.currentPage to 1 to record this page as current.
     */
    void init() {
        HomeActivity.currentPage = 1;
        context = getActivity();
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Regular.ttf");
        TextView usi = (TextView) view.findViewById(R.id.usi);
        TextView raf = (TextView) view.findViewById(R.id.raf);
        usi.setTypeface(bold);
        raf.setTypeface(bold);
        transferUtility = Util.getTransferUtility(context);
        edit = (ImageView) view.findViewById(R.id.profileedit);
        setting = (ImageView) view.findViewById(R.id.profilesetting);
        studentName = (TextView) view.findViewById(R.id.profilestudentname);
        schoolName = (TextView) view.findViewById(R.id.profileschoolname);
        city = (TextView) view.findViewById(R.id.profilecityname);
        coins = (TextView) view.findViewById(R.id.profilecoins);
        grade = (ImageView) view.findViewById(R.id.profilegrade);
        profilePic = (AvatarView) view.findViewById(R.id.profilePic);
        referFriend = (LinearLayout) view.findViewById(R.id.profilereferfriend);
        uploadID = (LinearLayout) view.findViewById(R.id.profilereuploaddoc);
        studentName.setTypeface(bold);
        schoolName.setTypeface(regular);
        city.setTypeface(regular);
        rippleAll();

        // For a stored USER_ID of "42", the URL becomes the avatar base followed by
        // "pinglearn/profilePicsStudent/42"; the placeholder is built from the first name only.
        String userID = SharedPreferenceHandler.sharedPreferencesGet(context, "USER_ID");
        String name = SharedPreferenceHandler.sharedPreferencesGet(context, "FIRST_NAME");
        USER_IMAGE = urls.s3ImageUrlAvatars + "pinglearn/profilePicsStudent/" + userID;
        refreshableAvatarPlaceholder = new AvatarPlaceholder(name, 30);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // init must come before load, because load writes into the views that init finds; the
        // listeners are attached last for the same reason.
        init();
        load();
        edit.setOnClickListener(this);
        setting.setOnClickListener(this);
        referFriend.setOnClickListener(this);
        uploadID.setOnClickListener(this);
        profilePic.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {

        // Reloads the avatar with the placeholder on every resume, using a local loader rather
        // than the field that load sets.
        IImageLoader imageLoader = new PicassoLoader();
        imageLoader.loadImage(profilePic, refreshableAvatarPlaceholder, USER_IMAGE);
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The picture dialog reloads the avatar when it is dismissed, so a picture changed
            // inside the dialog shows up without recreating the fragment.
            case R.id.profilePic:
                ProfilePic profilePicDialog = new ProfilePic();
                profilePicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // The clicked view is passed along, but reloadImage does not use its
                        // argument.
                        reloadImage(view);

                    }
                });
                profilePicDialog.show(getFragmentManager(), "sometag");
                break;

            case R.id.profilesetting:
                // The host activity is finished before Settings starts, so pressing back does not
                // return here; the zero transition turns off the animation.
                Intent intent1 = new Intent(context, Settings.class);
                getActivity().finish();
                startActivity(intent1);
                getActivity().overridePendingTransition(0, 0);
                break;

            case R.id.profileedit:
                // Same finish-then-start order as Settings, this time opening EditProfile with no
                // transition.
                Intent intent = new Intent(context, EditProfile.class);
                getActivity().finish();
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                break;

            case R.id.profilereferfriend:
                referBuddy();
                break;

            // Upload document
            case R.id.profilereuploaddoc:
                // From API 23 on, permissions are requested through Ask, and the gallery opens
                // only if all three are already granted when the check runs; on older versions
                // only connectivity is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Ask.on(getActivity()).forPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withRationales("Camera and Storage are required for accessing Camera and gallery").go();

                    if (checkWriteExternalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.CAMERA)) {

                        if (AppStatus.getInstance(context).isOnline()) {
                            gallery();
                        } else {
                            Dialogs.noInterntDialog(context);
                        }
                    }
                } else {
                    if (AppStatus.getInstance(context).isOnline()) {
                        gallery();
                    } else {
                        Dialogs.noInterntDialog(context);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a plain-text ACTION_SEND message that includes the stored referral code and shows a
     * chooser; any exception is printed and otherwise ignored.
     */
    private void referBuddy() {

        try {
            String referral = SharedPreferenceHandler.sharedPreferencesGet(context, "REFERRAL_CODE");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Pinglearn");
            String shareMessage = "\nHey!\n\nI just used this cool app pinglearn to learn by chatting!\nCheck out the app at bitly.com/pinglearn \n" +
                    "Use my referral code " + referral + " during SignUp to earn 2000 coins.";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//optional
            startActivity(Intent.createChooser(shareIntent, "Share on"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every displayed value from shared preferences; the name is first and last name joined
     * by a space, so a missing part shows as "null".
     */
    private void load() {

        //Setting name
        String name = SharedPreferenceHandler.sharedPreferencesGet(context, "FIRST_NAME") + " " + SharedPreferenceHandler.sharedPreferencesGet(context, "LAST_NAME");

        // Setting Profile Picture
        user_ID = SharedPreferenceHandler.sharedPreferencesGet(context, "USER_ID");
        imageLoader = new PicassoLoader();
        // The initial avatar load uses the same user-based URL as USER_IMAGE, but passes the name
        // rather than the placeholder.
        imageLoader.loadImage(profilePic, urls.s3ImageUrlAvatars + "pinglearn/profilePicsStudent/" + user_ID, name);

        String schoolName = SharedPreferenceHandler.sharedPreferencesGet(context, "SCHOOL");
        String cityName = SharedPreferenceHandler.sharedPreferencesGet(context, "CITY");
        String availableCoins = SharedPreferenceHandler.sharedPreferencesGet(context, "COINS");
        String gradeLevel = SharedPreferenceHandler.sharedPreferencesGet(context, "GRADE");


        setInfo(name, schoolName, cityName, availableCoins, gradeLevel);


    }

    /**
     * Fills the text views; for example, a stored COINS of "150" shows as "150 Coins".
     */
    private void setInfo(String name, String schoolNaam, String cityNaam, String availableCoins, String gradeLevel) {


        studentName.setText(name);
        schoolName.setText(schoolNaam);
        city.setText(cityNaam);

        coins.setText(String.format("%s Coins", availableCoins));

        // Each grade string from "6" to "10" picks its own drawable as the Glide placeholder for
        // the grade view; any other value, including null, leaves the grade view unchanged.
        if ("6".equals(gradeLevel)) {
            Glide.with(getActivity())
                    .load("")
                    .placeholder(R.drawable.sixclicked)
                    .into(grade);
        }

        if ("7".equals(gradeLevel)) {
            Glide.with(getActivity())
                    .load("")
                    .placeholder(R.drawable.sevenclicked)
                    .into(grade);
        }

        if ("8".equals(gradeLevel)) {
            Glide.with(getActivity())
                    .load("")
                    .placeholder(R.drawable.eightclicked)
                    .into(grade);
        }

        if ("9".equals(gradeLevel)) {
            Glide.with(getActivity())
                    .load("")
                    .placeholder(R.drawable.nineclicked)
                    .into(grade);
        }

        if ("10".equals(gradeLevel)) {
            Glide.with(getActivity())
                    .load("")
                    .placeholder(R.drawable.tenclicked)
                    .into(grade);
        }


    }


    /**
     * A null path shows a toast and returns without uploading.
     */
    private void uploadImage(String filePath) {

        if (filePath == null) {
            Toast.makeText(context, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        } else {

            // The key is "schoolid/SchoolID" plus the user ID in the "pinglearn" bucket, so a
            // second upload by the same user writes to the same key and replaces the earlier
            // object.
            String filename = "SchoolID" + user_ID;

            File file = new File(filePath);

            TransferObserver observer = transferUtility.upload(
                    "pinglearn",
                    "schoolid/" + filename,
                    file
            );

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState newState) {
                    // Only the COMPLETED state shows the success dialog; every other state change
                    // is ignored.
                    if (newState.equals(TransferState.COMPLETED)) {
                        success("Wo", "Your ID is uploaded\nWe will review it and give you coins");
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    // Any transfer error produces the same generic retry message.
                    Dialogs.error(context, "Please try again later");
                }
            });

        }


    }

    /**
     * The dialog is stored in a field so the confirm listener can dismiss that same instance.
     */
    private void success(String title, String content) {

        success = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        success.setTitleText(title);
        success.setContentText(content);
        success.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                success.dismiss();
            }
        });
        success.show();
    }


    private void gallery() {

        // Opens a single-image selector that includes a camera option; the result comes back to
        // this fragment's onActivityResult under REQUEST_IMAGE_FROM_GALLERY.
        MultiImageSelector.create().showCamera(true).single().start(this, REQUEST_IMAGE_FROM_GALLERY);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null data intent or a missing "select_result" list throws
        // inside the try, where it is printed and ignored.
        if (requestCode == REQUEST_IMAGE_FROM_GALLERY) {
            try {
                List<String> selectedPaths = data.getStringArrayListExtra("select_result");

                for (int i = 0; i < selectedPaths.size(); i++) {

                    // Each returned path starts its own upload, and all of them use the same key.
                    uploadImage(selectedPaths.get(i));
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Works for any permission passed in, not only write access; it returns true only when the
     * calling process or this app holds the permission.
     */
    private boolean checkWriteExternalPermission(String permission) {

        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Adds the current time in milliseconds as a query, so ".../42" becomes something like
     * ".../42?123456", giving a URL not seen before. It uses the imageLoader field, so load must
     * already have run.
     */
    public void reloadImage(View profileView) {
        String randomUrl = String.format("%s?%s", USER_IMAGE, new Date().getTime());
        imageLoader.loadImage(profilePic, refreshableAvatarPlaceholder, randomUrl);
    }
}

/*
 * Shows SweetAlert error dialogs for four cases: no connection, a caller-supplied message, a
 * request failure and an unexpected exception. Each has a confirm button that only dismisses it.
 * It also builds the Retrofit client used for API calls. Each dialog method builds a fresh dialog
 * and stores it in the shared static field error, replacing the earlier reference. retrofit()
 * builds a new OkHttp client and a new Retrofit instance on every call and keeps neither.
 */
package shivam.cvm.pinglearn;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static shivam.cvm.pinglearn.Constants.ERROR_TITLE;
import static shivam.cvm.pinglearn.Constants.EXCEPTION_MESSAGE;
import static shivam.cvm.pinglearn.Constants.NO_CONNECTION;
import static shivam.cvm.pinglearn.Constants.ON_FAILURE_MESSAGE;

public class Dialogs {

    /**
     * Points to the most recently shown error dialog; each dialog method below overwrites it.
     */
    static SweetAlertDialog error;
    static SweetAlertDialog loading;



    /**
     * The Context must be able to host a dialog, normally an Activity, because the dialog is shown
     * at once.
     */
    public static void noInterntDialog(Context context)
    {
        error = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        error.setTitleText(ERROR_TITLE);
        error.setContentText(NO_CONNECTION);
        error.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });
        error.show();
    }

    /**
     * Same layout as the other dialogs, but the body text comes from the caller.
     */
    public static void error(Context context, String content)
    {
        error = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        error.setTitleText(ERROR_TITLE);
        error.setContentText(content);
        error.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });
        error.show();
    }

    public static void onFailure(Context context)
    {
        error = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        error.setTitleText(ERROR_TITLE);
        error.setContentText(ON_FAILURE_MESSAGE);
        error.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });
        error.show();
    }

    public static void onException(Context context) {
        error = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        error.setTitleText(ERROR_TITLE);
        error.setContentText(EXCEPTION_MESSAGE);
        error.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });
        error.show();
    }

    /**
     * Connect, read and write timeouts are all 60 seconds. Gson converts JSON bodies into the
     * types declared by the API interface, against the base URL held in urls.baseUrl.
     */
    public static Retrofit retrofit() {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urls.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }
}

// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt): the "me" request answers, on the main
// thread, with the asked-for fields that the login's answer held (see LoginResult).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final Bundle me;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(Bundle me, GraphJSONObjectCallback callback) {
        this.me = me;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(Bundle accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK's executeAsync returns a GraphRequestAsyncTask and reports failures inside the
     * GraphResponse; this one returns nothing, and a JSON failure is thrown on the main thread
     * instead.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (me.getString(field) != null) {
                            object.put(field, me.getString(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}

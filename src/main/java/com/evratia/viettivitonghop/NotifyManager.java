/*
 * Shows a remote notice in the app in two phases that meet in SharedPreferences.
 * checkNotifications starts an asynchronous fetch of a JSON document, then at once shows dialogs
 * built from values a previous fetch saved. When the fetch succeeds, applyNotifyData parses the
 * JSON, saves the values for the next check, and shows a dialog that closes the activity when the
 * server status is 0. So a new version notice or message appears only on the check after the one
 * that fetched it. The context must be an Activity, because it is cast back to one to finish it.
 */
package com.evratia.viettivitonghop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public final class NotifyManager {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    Context context = null;

    /**
     * Used only when no notify_url has been saved yet; after that, each response's notify_url sets
     * where the next fetch goes.
     */
    private String defaultNotifyUrl = "";
    private int serverStatus = 0;
    private String serverErrorNotice = "";

    private int versionCode = 0;

    private String newVersionNotice = "";
    String appLink = "";

    /**
     * Message counter from the server; a message is shown while the counter the user last accepted
     * is lower than it.
     */
    private int notifyNumber = 0;
    private String notifyUrl = "";
    private String notifyMessage = "";
    private String notifyLink = "";

    private String adsId = "";

    public NotifyManager(Activity activity, String sharedPreferencesName, String defaultNotifyUrl) {
        this.context = activity;
        this.defaultNotifyUrl = defaultNotifyUrl;
        this.prefs = activity.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public final void checkNotifications() {

        // Reads the URL saved by the last successful fetch, so the server can move its own
        // endpoint.
        this.notifyUrl = this.prefs.getString("notify_url", "");
        if (this.notifyUrl.length() == 0) {
            this.notifyUrl = this.defaultNotifyUrl;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler runs later, after this method has already shown any dialogs from saved
        // values.
        client.get(this.notifyUrl, new AsyncHttpResponseHandler() {

            @Override
            public final void onStart() {
                AppUtils.log("START: readNotifyData");
            }

            @Override
            public final void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
                String response = null;

                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                JSONObject jsonResponse = null;

                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If the body was not valid JSON, jsonResponse is null and applyNotifyData does
                // nothing, so the saved values stay as they were.
                NotifyManager.this.applyNotifyData(jsonResponse);

                AppUtils.log("SUCCESS: readNotifyData");
            }

            @Override
            public final void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable error) {
                AppUtils.log("FAIL: readNotifyData");
            }

        });

        int versionCode = AppUtils.getVersionCode(this.context);
        // The default of 1 also counts as nothing saved, because the check below needs a saved
        // value above 1.
        int saveVersionCode = this.prefs.getInt("version_code", 1);
        String saveNewVersionNotice = this.prefs.getString("new_version_notice", "");
        this.appLink = this.prefs.getString("app_link", "");

        // Example: if installed version 4 and saved version 5, with a non-empty notice, then the
        // dialog shows; if saved version 4 or lower, it does not.
        if ((saveVersionCode > 1) && (saveNewVersionNotice.length() > 0) && (versionCode < saveVersionCode)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

            builder.setTitle(R.string.notify);
            builder.setMessage(saveNewVersionNotice);
            builder.setIcon(R.drawable.ic_launcher);

            builder.setCancelable(false);

            // The dialog cannot be cancelled; OK opens the saved app link in a browser. Nothing is
            // stored, so the notice shows again on each check until the installed version catches
            // up.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    context.startActivity(browserIntent);
                }
            });

            builder.show();
        }

        // Defaults of 1 on both sides mean nothing is shown until a fetch has saved a higher
        // notify_number.
        int oldNotifyNumber = this.prefs.getInt("old_notify_number", 1);
        final int newNotifyNumber = this.prefs.getInt("notify_number", 1);

        String saveNotifyMessage = this.prefs.getString("notify_message", "");
        final String saveNotifyLink = this.prefs.getString("notify_link", "");

        if ((oldNotifyNumber > 0) && (newNotifyNumber > 0) && (saveNotifyMessage.length() > 0) && (saveNotifyLink.length() > 0)) {
            // Example: if old 1 and new 3, the message shows; after OK, old becomes 3 and 3 < 3 is
            // false, so it is not shown again until the server raises the number.
            if (oldNotifyNumber < newNotifyNumber) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

                builder.setTitle(R.string.notify);
                builder.setMessage(saveNotifyMessage);
                builder.setIcon(R.drawable.ic_launcher);

                builder.setCancelable(false);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The counter is stored only on OK; Cancel stores nothing, so the message
                        // comes back on the next check.
                        editor.putInt("old_notify_number", newNotifyNumber);
                        editor.commit();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(saveNotifyLink));
                        context.startActivity(browserIntent);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.log("showNotifyMessage: click cancel");
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Fields are assigned one by one, so a missing key leaves the earlier ones updated in memory,
     * but the early return means nothing is written to preferences.
     */
    public final void applyNotifyData(JSONObject jsonData) {
        if (jsonData != null) {

            try {
                this.serverStatus = Integer.parseInt(jsonData.get("server_status").toString());
                this.serverErrorNotice = (String) jsonData.get("server_error_notice");

                this.versionCode = Integer.parseInt(jsonData.get("version_code").toString());
                this.newVersionNotice = (String) jsonData.get("new_version_notice");
                this.appLink = (String) jsonData.get("app_link");

                this.notifyNumber = Integer.parseInt(jsonData.get("notify_number").toString());
                this.notifyUrl = (String) jsonData.get("notify_url");
                this.notifyMessage = (String) jsonData.get("notify_message");
                this.notifyLink = (String) jsonData.get("notify_link");

                this.adsId = (String) jsonData.get("ads_id");

            } catch (JSONException e) {
                AppUtils.log("FAIL: setNotifyData");
                return;
            }

            int oldNotifyNumber = this.prefs.getInt("old_notify_number", 0);
            // Sets the starting point for the message counter on the first successful fetch, so a
            // server notify_number above 1 will trigger a message.
            if (oldNotifyNumber <= 0) {
                editor.putInt("old_notify_number", 1);
            }

            editor.putInt("version_code", this.versionCode);
            editor.putString("new_version_notice", this.newVersionNotice);
            editor.putString("app_link", this.appLink);

            editor.putInt("notify_number", this.notifyNumber);
            editor.putString("notify_url", this.notifyUrl);
            editor.putString("notify_message", this.notifyMessage);
            editor.putString("notify_link", this.notifyLink);

            editor.putString("ads_id", this.adsId);
            editor.commit();

            // A server status of 0 blocks the app: the dialog cannot be cancelled and its only
            // button finishes the activity.
            if (this.serverStatus == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

                builder.setTitle(R.string.notify);
                builder.setMessage(this.serverErrorNotice);
                builder.setIcon(R.drawable.ic_launcher);

                builder.setCancelable(false);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity)context).finish();
                    }
                });

                builder.show();
            }
        }

    }
}

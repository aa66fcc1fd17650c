/*
 * Drives MainActivity's notification check against a local HTTP server whose reply is whatever the
 * body field holds when a request arrives. Before each test the server's address is stored as
 * notify_url in the "notify" preferences, so the activity fetches from it. start() launches the
 * activity and keeps idling the main looper until a SUCCESS or FAIL readNotifyData log line
 * appears. Tests then check the dialogs shown, the intents started and the preference values
 * stored.
 */
package com.evratia.viettivitonghop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    private HttpServer server;
    /**
     * With this default the reply never parses, so the stored preferences stay as each test preset
     * them and any dialog must come from those values.
     */
    private String body = "not json";
    private String sample;
    private SharedPreferences prefs;

    @Before
    public final void startNotifyServer() throws Exception {
        this.sample = Files.readString(Path.of("stubs/notify.json"));
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            // The body is read on each request, so a test can change it before calling start().
            byte[] bytes = this.body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        this.server.start();
        this.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("notify", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the URL is stored before the activity reads it.
        this.prefs.edit().putString("notify_url", "http://127.0.0.1:" + this.server.getAddress().getPort() + "/").commit();
    }

    @After
    public final void stopNotifyServer() {
        this.server.stop(0);
    }

    // Starts the app and waits until its notification check has had its answer.
    private final MainActivity start() throws Exception {
        // Clearing the log matters when one test calls start() twice: otherwise the first run's
        // result line would end the second wait at once.
        ShadowLog.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 500 times at 10 ms, about 5 s. If no result line appears by then it
        // returns without failing, and the assertions that follow report the problem.
        for (int i = 0; (i < 500) && ShadowLog.getLogs().stream().noneMatch(item -> item.msg.matches("(SUCCESS|FAIL): readNotifyData")); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main thread, which is where the result is handled and
            // dialogs are shown.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private final void clickInDialog(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message first makes the test fail if a different dialog is on top.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Lets the click handler's posted work, such as finishing the activity or starting an
        // intent, run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public final void startShowsTheServersAndStoresTheNotifyData() throws Exception {
        this.body = this.sample;
        ListView list = this.start().findViewById(R.id.listServer);

        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.servers);
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.textServer)).getText().toString());
            // Only row 0 is checked, matching the select() on the first item in onCreate.
            assertEquals(i == 0, ((RadioButton) list.getChildAt(i).findViewById(R.id.radioButton)).isChecked());
        }

        JSONObject json = new JSONObject(this.sample);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys starting with server_ are not expected to be stored. Every other key is
            // compared by its string form, so a stored number matches the JSON number's text.
            if (!key.startsWith("server_")) {
                assertEquals(key, json.get(key).toString(), String.valueOf(this.prefs.getAll().get(key)));
            }
        }
    }

    @Test
    public final void serverDownNoticeFinishesTheActivity() throws Exception {
        // This only has an effect if the sample contains exactly "server_status": 1 with one
        // space. Otherwise the reply is unchanged and no server-down dialog appears.
        this.body = this.sample.replace("\"server_status\": 1", "\"server_status\": 0");
        MainActivity activity = this.start();

        this.clickInDialog(new JSONObject(this.sample).getString("server_error_notice"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public final void newVersionNoticeOpensTheAppLink() throws Exception {
        // The body stays "not json", so these preset values are not overwritten and the update
        // dialog must come from them.
        this.prefs.edit().putInt("version_code", 2).putString("new_version_notice", "Update").putString("app_link", "http://localhost/app").commit();
        MainActivity activity = this.start();

        this.clickInDialog("Update", AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/app", intent.getDataString());
    }

    @Test
    public final void notifyMessageShowsUntilItIsOpened() throws Exception {
        // A notify_number above old_notify_number makes the message show again on each start until
        // it is accepted.
        this.prefs.edit().putInt("old_notify_number", 2).putInt("notify_number", 3).putString("notify_message", "News").putString("notify_link", "http://localhost/news").commit();
        this.start();
        this.clickInDialog("News", AlertDialog.BUTTON_NEGATIVE);
        // The negative button leaves the old number at 2, so the second start shows the message
        // again.
        assertEquals(2, this.prefs.getInt("old_notify_number", 0));

        MainActivity activity = this.start();
        this.clickInDialog("News", AlertDialog.BUTTON_POSITIVE);
        // The positive button records 3 as seen and opens the link.
        assertEquals(3, this.prefs.getInt("old_notify_number", 0));
        assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public final void unreachableServerOrBodyThatIsNotJsonStoresNothing() throws Exception {
        this.start();
        assertFalse(this.prefs.contains("version_code"));

        // The first start gets a reply that does not parse; stopping the server makes the second
        // start fail to connect, and neither case stores anything.
        this.server.stop(0);
        this.start();
        assertFalse(this.prefs.contains("version_code"));
    }
}

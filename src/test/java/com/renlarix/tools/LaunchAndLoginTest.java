/*
 * Robolectric tests of start-up and SMS login against the test server, whose JSON state each test
 * reads back to see what the app sent. Each test builds a screen and drives its views. It polls
 * with waitFor until the app's background work shows in the server state or the UI, then checks
 * the next started activity and what was stored on the device. The third test switches the
 * shadowed network off only while the login screen is created, so it starts offline and only the
 * later taps reach the server.
 */
package com.renlarix.tools;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renlarix.tools.host.Host;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndLoginTest extends AppTestBase {

    /** The launcher fades in, fetches a key and the anchor state, then routes. */
    @Test
    public void launchRoutesAnApprovedAnchorToMain() throws Exception {
        // Seeds a stored login for this phone with anchor state "2", the state RoutingTest shows
        // being sent to MainActivity.
        loggedIn("13800000007", "2");
        Host.launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new user asks for a code, logs in with it and, not yet an anchor, goes to apply. */
    @Test
    public void smsLoginStoresTheProfileAndRoutes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the screen's start-up key request has reached the server, so the code
        // request below comes after it.
        waitFor(() -> server.readState().getAsJsonArray("keys").size() == 1);
        ((EditText) login.findViewById(R.id.user_phone)).setText("13912345678");
        login.findViewById(R.id.get_code_btn).performClick();
        waitFor(() -> server.readState().getAsJsonObject("codes").has("13912345678"));
        // The code button's label ending in 秒 is the sign, read from the UI, that the code request
        // was handled.
        waitFor(() -> text(login, R.id.get_code_btn).endsWith("秒"));
        // The code is read from the server state, not fixed in the test, because the server issues
        // it.
        String code = server.readState().getAsJsonObject("codes").get("13912345678").getAsString();
        ((EditText) login.findViewById(R.id.msg_code)).setText(code);
        login.findViewById(R.id.register_btn).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ApplyAnchorActivity.class.getName(), next.getComponent().getClassName());
        JsonObject user = server.readState().getAsJsonObject("users").getAsJsonObject("13912345678");
        // The userid saved in phoneNumber_info must match the one the server created for this
        // phone.
        assertEquals(user.get("userid").getAsString(),
                app().getSharedPreferences("phoneNumber_info", 0).getString("userid", null));
        // Login also sets the push alias to the phone number.
        assertEquals("13912345678", MiPushClient.getAlias());
    }

    /** Started without network and without a key, the first tap fetches a key and the next logs in. */
    @Test
    public void loginStartedWithoutNetworkFetchesTheKeyOnTheFirstTap() throws Exception {
        loggedIn("13800000007", "2");
        // Clearing key_info removes the stored key, so the screen has none when it starts.
        app().getSharedPreferences("key_info", 0).edit().clear().commit();
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is off only while the activity is created and is restored at once, so the
        // start-up key fetch is skipped but the taps can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((EditText) login.findViewById(R.id.user_phone)).setText("13800000007");
        ((EditText) login.findViewById(R.id.msg_code)).setText("1234");
        login.findViewById(R.id.register_btn).performClick();
        // The first tap fails with error_key and fetches a key instead; the server's key count
        // reaching 2 shows that fetch arrived.
        waitForToast("error_key");
        waitFor(() -> server.readState().getAsJsonArray("keys").size() == 2);
        // settle lets the key reply finish before the second tap, which then logs in with the
        // seeded account.
        settle();
        login.findViewById(R.id.register_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

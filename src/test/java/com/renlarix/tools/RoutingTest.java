/*
 * Robolectric tests of routing. Host.launch builds the welcome screen for each seeded state, and
 * next reads where it went. A login() helper brings up LoginActivity only once its key has reached
 * the server. State "2" leads to MainActivity, "1" to WaitToAdoptActivity and "0" to
 * ApplyFailActivity; no stored login leads to LoginActivity, and a null state to
 * ApplyAnchorActivity.
 */
package com.renlarix.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.renlarix.tools.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Where the launcher and the login send a user, by the anchor state; and the login form's checks. */
public class RoutingTest extends AppTestBase {

    /**
     * Returns the short class name, such as .MainActivity, of the next started activity, or null
     * if none started; reading it removes it from the shadow's queue.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void launcherRoutesByStoredPhoneAndAnchorState() throws Exception {
        assertEquals(".LoginActivity", next(Host.launch().get()));
        // A stored phone with a null anchor state goes to the apply screen.
        loggedIn("13800000007", null);
        assertEquals(".ApplyAnchorActivity", next(Host.launch().get()));
        loggedIn("13800000007", "1");
        assertEquals(".WaitToAdoptActivity", next(Host.launch().get()));
        loggedIn("13800000007", "0");
        WelcomeActivity welcome = Host.launch().get();
        Intent fail = shadowOf(welcome).getNextStartedActivity();
        assertEquals(".ApplyFailActivity", fail.getComponent().getShortClassName());
        // The failing state passes the server's explanation on as trialExplain.
        assertEquals("照片不清晰", fail.getStringExtra("trialExplain"));
    }

    @Test
    public void launcherWithoutNetworkStaysAndSaysSo() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Host.launch().get();
        // With no network nothing starts, and a toast says so.
        assertNull(next(welcome));
        assertEquals("当前网络状态不好,请重试", ShadowToast.getTextOfLatestToast());
    }

    private LoginActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting for a key and then settling keeps submit from taking the key-less path shown in
        // LaunchAndLoginTest.
        waitFor(() -> server.readState().getAsJsonArray("keys").size() > 0);
        settle();
        return login;
    }

    private static void submit(LoginActivity login, String phone, String code) {
        ((EditText) login.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.msg_code)).setText(code);
        login.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void loginFormChecksInOrder() throws Exception {
        LoginActivity login = login();
        // The checks run in order: empty phone, then empty code, then the phone's format
        // (23912345678 fails), then the code (12 fails, while 1234 passes later).
        submit(login, "", "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        submit(login, "13912345678", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        submit(login, "23912345678", "12");
        assertEquals("手机号填写有误", ShadowToast.getTextOfLatestToast());
        submit(login, "13912345678", "12");
        assertEquals("验证码填写有误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.user_phone)).setText("1391234567");
        // The get-code button has its own check: a ten-digit phone is refused.
        login.findViewById(R.id.get_code_btn).performClick();
        assertEquals("手机号码填写有误，请重新填写！", ShadowToast.getTextOfLatestToast());
        loggedIn("13912345678", "2");
        // With this phone now seeded, the wrong code 4321 gets an error toast from the server's
        // reply, and the screen stays open.
        submit(login, "13912345678", "4321");
        waitForToast("手机号或验证码错误，请重新输入！");
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRoutesByAnchorState() throws Exception {
        String[][] routes = {{"2", ".MainActivity"}, {"1", ".WaitToAdoptActivity"}, {"0", ".ApplyFailActivity"}};
        for (String[] route : routes) {
            // Each pass reseeds the state and builds a new login screen, so an earlier pass's
            // started activity never shows up in next.
            loggedIn("13800000007", route[0]);
            LoginActivity login = login();
            submit(login, "13800000007", "1234");
            waitFor(login::isFinishing);
            assertEquals(route[1], next(login));
        }
    }
}

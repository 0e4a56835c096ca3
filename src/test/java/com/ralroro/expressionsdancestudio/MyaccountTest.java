/*
 * Drives the Myaccount screen under Robolectric against the local API. The tests cover logging in
 * by form, logging in from a saved session, refusing an empty field, an unreachable server, a
 * saved wrong password and a missing network. Helpers launch the screen the way the launcher does,
 * fill in and submit the login form, and run the main looper until the profile shows. Each test
 * starts with the API pointed at the running server; the unreachable-server test repoints it
 * afterwards.
 */
package com.ralroro.expressionsdancestudio;

import static com.ralroro.expressionsdancestudio.StudioApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroro.expressionsdancestudio.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyaccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApi() throws Exception {
        StudioApi.use();
    }

    /**
     * Asserts that the package's launcher intent targets Myaccount before building from it, so
     * these tests also fail if another screen becomes the entry point.
     */
    private Myaccount launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Myaccount.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Myaccount.class, launcher).setup().get();
    }

    private static String text(Myaccount screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void logIn(Myaccount screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.fab).performClick();
    }

    /**
     * The nested_content view becoming visible is taken as the sign that the profile answer has
     * been shown.
     */
    static void waitForProfile(Myaccount screen) throws InterruptedException {
        waitFor(() -> screen.findViewById(R.id.nested_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginShowsTheMembersProfileAndSavesTheSession() throws Exception {
        Myaccount screen = launch();
        // With no saved session, the login form shows first.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginpage).getVisibility());

        logIn(screen, "asha", "salsa123");
        waitForProfile(screen);

        assertEquals("Asha Menon", text(screen, R.id.user));
        assertEquals("EDS-0001", text(screen, R.id.member));
        assertEquals("9876543210", text(screen, R.id.mc_phone));
        assertEquals("24", text(screen, R.id.mc_age));
        assertEquals("1999-04-12", text(screen, R.id.mc_birthdate));
        assertEquals("O+", text(screen, R.id.mc_blood));
        assertEquals("Female", text(screen, R.id.mc_gender));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_bar_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loginpage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_loading_animation).getVisibility());
        // The session is stored under the username that was typed, not under the display name.
        assertEquals("asha", new SessionManager(app).getUserDetails().get("name"));
    }

    @Test
    public void savedSessionShowsTheProfileByItself() throws Exception {
        new SessionManager(app).loggedIn("ravi", "tango456", "2");
        Myaccount screen = launch();
        waitForProfile(screen);
        assertEquals("Ravi Kumar", text(screen, R.id.user));
    }

    /**
     * After any refused or failed login, the progress spinner must be hidden and the login button
     * fully opaque again.
     */
    private static void assertLoginButtonIsBack(Myaccount screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1f, screen.findViewById(R.id.fab).getAlpha(), 0f);
    }

    @Test
    public void emptyFieldIsRefused() {
        Myaccount screen = launch();
        logIn(screen, "asha", "");
        // The toast is checked without running the looper or waiting, so the refusal must happen
        // on the click itself.
        assertEquals("Invalid Authentication Details...", ShadowToast.getTextOfLatestToast());
        assertLoginButtonIsBack(screen);
    }

    @Test
    public void unreachableServerGivesBackTheLoginPage() throws Exception {
        // Runs after the @Before step and repoints the app at a port with no server, so the
        // request fails to connect.
        StudioApi.useNone();
        Myaccount screen = launch();
        logIn(screen, "asha", "salsa123");
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginpage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_loading_animation).getVisibility());
        assertLoginButtonIsBack(screen);
    }

    @Test
    public void savedSessionWithAWrongPasswordKeepsTheLoginPageAndIsForgotten() throws Exception {
        // A stored session with a wrong password is tried at launch. The failure must clear the
        // session, so isLoggedIn turns false.
        new SessionManager(app).loggedIn("asha", "wrong", "1");
        Myaccount screen = launch();
        waitFor(() -> "Invalid Person".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginpage).getVisibility());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void noNetworkAsksToCloseContinueTriesAgainExitCloses() {
        // Makes getActiveNetworkInfo return null, so the app sees no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Myaccount screen = launch();

        logIn(screen, "asha", "salsa123");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection\nDo you want to close this application ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button continues: the dialog closes and the screen stays open for another
        // try.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the posted dismissal before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertLoginButtonIsBack(screen);

        // A second attempt shows the dialog again, and its positive button exits by finishing the
        // screen.
        logIn(screen, "asha", "salsa123");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

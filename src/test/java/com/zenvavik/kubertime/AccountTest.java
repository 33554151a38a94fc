/*
 * Drives the account screens end to end under Robolectric against the backend that AppTest starts.
 * It covers registration with OTP, login, forgotten and changed passwords, profile editing,
 * logout, the notification setting and a session ended by another device. Each test creates its
 * users on the backend and moves through screens with the shared helpers, which start the screen
 * the app last asked for and settle the network after each tap. It then checks both the backend's
 * user records and the SessionManager saved on the device. The validation tests count calls by
 * their status parameter to prove nothing was sent.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.zenvavik.kubertime.activity.ChangePasswordActivity;
import com.zenvavik.kubertime.activity.ForgotActivity;
import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.LoginActivity;
import com.zenvavik.kubertime.activity.MyAccountsListActivity;
import com.zenvavik.kubertime.activity.MyProfileActivity;
import com.zenvavik.kubertime.activity.OTPVerificationActivity;
import com.zenvavik.kubertime.activity.RegisterActivity;
import com.zenvavik.kubertime.activity.SplashActivity;
import com.zenvavik.kubertime.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

public class AccountTest extends AppTest {

    /**
     * Login needs a verified user, so the record returned by addUser is marked verified with
     * verify_by "1". The same record object is returned, so the test can read later backend
     * changes from it.
     */
    private JSONObject verifiedUser(String name, String mobile, String password) throws Exception {
        return backend.addUser(name, mobile, password, "").put("verified", true).put("verify_by", "1");
    }

    /**
     * A new SessionManager on each call reads whatever the app saved last.
     */
    private Map<?, ?> session() {
        return new SessionManager(app).getUserDetails();
    }

    /**
     * Returns null when the field shows no error; otherwise the exact message, which the
     * validation tests compare as text.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** True when the drawer is the logged-in one (Logout shown, Login hidden). */
    private static boolean loggedIn(HomeActivity home) {
        // My Profile must also be enabled, so a drawer that only swaps Login for Logout does not
        // count as logged in.
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        return menu.findItem(R.id.nav_logout).isVisible() && !menu.findItem(R.id.nav_login).isVisible()
                && menu.findItem(R.id.nav_myprofile).isEnabled();
    }

    private static SwitchCompat notifSwitch(HomeActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // Fails the test if the item is hidden. The switch sits in the item's action view, not in
        // the menu item.
        assertTrue(menu.findItem(R.id.nav_setting_notif).isVisible());
        return menu.findItem(R.id.nav_setting_notif).getActionView().findViewById(R.id.switchSettingNotif);
    }

    /** How many calls reached the backend with this status (registerUser, forgotPassword, editProfile). */
    private long sent(String status) {
        // Counts over every call the backend has recorded in this test, so 0 proves no call with
        // that status went out at any point.
        return backend.calls.stream().filter(c -> c.param("status").equals(status)).count();
    }

    /** Drawer "Login" opens Register, whose link opens Login. */
    private LoginActivity openLogin() {
        // Uses a fresh Home from openHome, so Splash runs first.
        return openLogin(openHome());
    }

    private LoginActivity openLogin(HomeActivity home) {
        // next() throws if a different screen or no screen was started, so each step of the route
        // is checked.
        drawer(home, R.id.nav_login);
        RegisterActivity register = next(RegisterActivity.class);
        tap(register, R.id.txtLogin);
        return next(LoginActivity.class);
    }

    /** Drawer "Logout", then the confirm dialog's button. */
    private void answerLogout(HomeActivity home, int button) {
        // The dialog must be the latest one shown. After the click, settle() waits for any logout
        // request the button sends.
        drawer(home, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Fails here unless Home starts, since next() throws otherwise, so a rejected login shows up
     * at this call.
     */
    private HomeActivity login(LoginActivity login, String mobile, String password) {
        type(login, R.id.etMobileNo, mobile);
        type(login, R.id.etPassword, password);
        tap(login, R.id.btnLogin);
        return next(HomeActivity.class);
    }

    /**
     * Follows a new user from the signed-out drawer through Register and OTP entry to a signed-in
     * Home, checking each rejection on the way.
     */
    @Test
    public void registerThenTheOtpSignsIn() throws Exception {
        HomeActivity home = openHome();
        assertFalse(loggedIn(home));
        drawer(home, R.id.nav_login);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.etFullName, "Asha Rao");
        type(register, R.id.etMobileNo, "9876500001");
        type(register, R.id.etPassword, "pass123");
        type(register, R.id.etReferalCode, "KT1000");
        tap(register, R.id.btnRegister);
        // Register finishes itself once the OTP is sent, so Back does not return to the filled
        // form.
        assertTrue(register.isFinishing());

        OTPVerificationActivity otp = next(OTPVerificationActivity.class);
        assertEquals("9876500001", otp.getIntent().getStringExtra("mobile_no"));
        type(otp, R.id.etOTP, "123");
        tap(otp, R.id.btnVerifyOTP);
        // Three digits are rejected on the screen, and no verifyOTP call reaches the backend.
        assertEquals("Enter 4 digit OTP", error(otp, R.id.etOTP));
        assertEquals(0, sent("verifyOTP"));
        String code = backend.otps.get("9876500001");
        // Types a four-digit code that surely differs from the real one: "1111" if the real code
        // is "0000", otherwise "0000".
        type(otp, R.id.etOTP, code.equals("0000") ? "1111" : "0000");
        tap(otp, R.id.btnVerifyOTP);
        assertTrue(shows(otp, "You are entered wrong otp. Please Contact to Admin."));
        // A wrong code must leave the device signed out.
        assertFalse(new SessionManager(app).isLoggedIn());

        type(otp, R.id.etOTP, code);
        tap(otp, R.id.btnVerifyOTP);
        home = next(HomeActivity.class);
        assertTrue(loggedIn(home));
        JSONObject user = backend.userByMobile("9876500001");
        assertTrue(user.getBoolean("verified"));
        // The referral code typed on Register is stored on the backend as referred_by.
        assertEquals("KT1000", user.getString("referred_by"));
        assertEquals("Asha Rao", session().get("name"));
        assertEquals(user.getString("id"), session().get("id"));
        // The session keeps the device id the backend assigned; aBareStatusReplyEndsTheSession
        // shows what happens when another device replaces it.
        assertEquals(user.getString("deviceid"), session().get("device_id"));
    }

    /**
     * When the countdown ends, the code in the field is sent without a tap, but only by a screen
     * that still exists.
     */
    @Test
    public void theOtpCountdownSendsTheTypedCodeUnlessTheScreenIsGone() throws Exception {
        backend.addUser("Asha Rao", "9876500012", "pass123", "");
        String code = backend.sendOtp("9876500012");
        Intent intent = new Intent(app, OTPVerificationActivity.class).putExtra("mobile_no", "9876500012");
        // This first screen is fully destroyed. If its countdown still fired, two verifyOTP calls
        // would be counted below instead of one.
        ActivityController<OTPVerificationActivity> gone = Robolectric.buildActivity(OTPVerificationActivity.class, intent).setup();
        gone.pause().stop().destroy();
        OTPVerificationActivity otp = start(OTPVerificationActivity.class, intent);
        type(otp, R.id.etOTP, code);
        // Moves the main looper's clock past 60 seconds so the live screen's countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        assertEquals(1, sent("verifyOTP"));
        // The last call must carry the code typed in the field.
        assertEquals(code, backend.calls.get(backend.calls.size() - 1).param("otp"));
        assertTrue(loggedIn(next(HomeActivity.class)));
    }

    /**
     * An empty JSON reply is reported as "Something went wrong." and changes nothing.
     */
    @Test
    public void malformedRepliesAreReported() throws Exception {
        backend.addUser("Asha Rao", "9876500013", "pass123", "");
        // Every reply from the registerUser endpoint becomes an empty object. OTP verification and
        // logout both go through that endpoint.
        backend.on("registerUser", call -> new JSONObject());
        OTPVerificationActivity otp = start(OTPVerificationActivity.class,
                new Intent(app, OTPVerificationActivity.class).putExtra("mobile_no", "9876500013"));
        type(otp, R.id.etOTP, "1234");
        tap(otp, R.id.btnVerifyOTP);
        assertTrue(shows(otp, "Something went wrong."));

        // the logout goes by the same endpoint
        signIn("9876500014");
        answerLogout(openHome(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Something went wrong.", lastToast());
        // Because the logout reply could not be read, the session is kept.
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void loginWithMobileAndPassword() throws Exception {
        JSONObject user = verifiedUser("Ravi Kumar", "9876500002", "pass123");
        LoginActivity login = openLogin();
        type(login, R.id.etMobileNo, "9876500002");
        type(login, R.id.etPassword, "wrong12");
        tap(login, R.id.btnLogin);
        // A wrong password shows the message and saves no session.
        assertTrue(shows(login, "Wrong mobile no. or password."));
        assertFalse(new SessionManager(app).isLoggedIn());

        HomeActivity home = login(login, "9876500002", "pass123");
        assertTrue(loggedIn(home));
        assertEquals("Ravi Kumar", session().get("name"));
        // A successful login stores the device id the backend gave this user.
        assertEquals(user.getString("deviceid"), session().get("device_id"));
    }

    /**
     * A forgotten password is reset through an OTP, and the new password from the backend works on
     * the login screen.
     */
    @Test
    public void forgotPasswordSendsAPasswordThatLogsIn() throws Exception {
        verifiedUser("Ravi Kumar", "9876500003", "oldpass");
        LoginActivity login = openLogin();
        tap(login, R.id.txtForgotPassword);
        ForgotActivity forgot = next(ForgotActivity.class);
        type(forgot, R.id.etMobileNo, "9876500099");
        tap(forgot, R.id.btnSendOtp);
        // An unknown number is rejected before any OTP is sent.
        assertTrue(shows(forgot, "Mobile no. is not register."));

        type(forgot, R.id.etMobileNo, "9876500003");
        tap(forgot, R.id.btnSendOtp);
        // Sending the OTP swaps the mobile-number panel for the OTP panel.
        assertEquals(View.GONE, forgot.findViewById(R.id.llSendOtp).getVisibility());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.llVerifyOtp).getVisibility());
        String code = backend.otps.get("9876500003");
        type(forgot, R.id.etOtp, code.equals("0000") ? "1111" : "0000");
        tap(forgot, R.id.btnVerifyOtp);
        assertTrue(shows(forgot, "Wrong OTP is entered."));

        type(forgot, R.id.etOtp, code);
        tap(forgot, R.id.btnVerifyOtp);
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.llLogin).getVisibility());
        // The backend has set a new password. The test reads it from the record to log in with it.
        String password = backend.userByMobile("9876500003").getString("password");
        assertNotEquals("oldpass", password);

        tap(forgot, R.id.btnLoginNow);
        // Login Now closes this screen and opens Login.
        assertTrue(forgot.isFinishing());
        assertTrue(loggedIn(login(next(LoginActivity.class), "9876500003", password)));
    }

    /**
     * A wrong current password changes nothing. The right one stores the new password, and after
     * logout only the new one is accepted.
     */
    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        JSONObject user = signIn("9876500004");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_changepassword);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.etCurrentPassword, "wrong12");
        type(change, R.id.etNewPassword, "newpass1");
        tap(change, R.id.btnUpdate);
        assertTrue(shows(change, "Wrong Current Password."));
        // The stored password is still the one signIn set.
        assertEquals("secret1", user.getString("password"));

        type(change, R.id.etCurrentPassword, "secret1");
        tap(change, R.id.btnUpdate);
        assertTrue(shows(change, "Successfully Changed Password."));
        assertEquals("newpass1", user.getString("password"));

        // logged out, the login screen refuses the old password and takes the new one
        change.finish();
        answerLogout(home, DialogInterface.BUTTON_POSITIVE);
        // Logout asked for Splash. Starting it from that intent gives a signed-out Home, from
        // which Login is reached.
        start(SplashActivity.class, nextIntent());
        LoginActivity login = openLogin(next(HomeActivity.class));
        type(login, R.id.etMobileNo, "9876500004");
        type(login, R.id.etPassword, "secret1");
        tap(login, R.id.btnLogin);
        assertTrue(shows(login, "Wrong mobile no. or password."));
        assertTrue(loggedIn(login(login, "9876500004", "newpass1")));
    }

    /**
     * The profile screen shows the signed-in user's data, saves edits to the backend and the
     * session, and shows them again when reopened.
     */
    @Test
    public void myProfileShowsAndSavesTheUsersData() throws Exception {
        JSONObject user = signIn("9876500005");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_myprofile);
        MyProfileActivity profile = next(MyProfileActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.nsvData).getVisibility());
        assertEquals("User ID - " + user.getString("id"), text(profile, R.id.etUserid));
        assertEquals("Test User", text(profile, R.id.etFullName));
        assertEquals("9876500005", text(profile, R.id.etMobileNo));
        assertEquals("secret1", text(profile, R.id.etPassword));
        // The password is filled in but masked.
        assertTrue(((EditText) profile.findViewById(R.id.etPassword)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(user.getString("ownreferal"), text(profile, R.id.etOwnRefferalCode));

        type(profile, R.id.etFullName, "Meera Iyer");
        type(profile, R.id.etEmail, "meera@mail.example");
        type(profile, R.id.etAddress, "12 Park Road");
        tap(profile, R.id.btnUpdate);
        assertTrue(shows(profile, "Successfully Updated Profile."));
        assertEquals("Meera Iyer", user.getString("name"));
        // The new name also goes into the session, not only to the backend.
        assertEquals("Meera Iyer", session().get("name"));

        profile.finish();
        drawer(home, R.id.nav_myprofile);
        profile = next(MyProfileActivity.class);
        // The reopened screen shows the saved values, so they came back from the backend.
        assertEquals("Meera Iyer", text(profile, R.id.etFullName));
        assertEquals("meera@mail.example", text(profile, R.id.etEmail));
        assertEquals("12 Park Road", text(profile, R.id.etAddress));

        tap(profile, R.id.btnViewAccounts);
        // View Accounts opens the accounts list with type "0".
        assertEquals("0", next(MyAccountsListActivity.class).getIntent().getStringExtra("type"));
    }

    /**
     * Cancelling the logout dialog sends nothing. Confirming clears the backend's device id and
     * the session, then restarts at Splash on a cleared task.
     */
    @Test
    public void logoutAfterConfirmClearsTheSession() throws Exception {
        JSONObject user = signIn("9876500006");
        HomeActivity home = openHome();
        assertTrue(loggedIn(home));
        answerLogout(home, DialogInterface.BUTTON_NEGATIVE);
        // The negative button sends no logout request.
        assertEquals(0, sent("logout"));
        assertTrue(new SessionManager(app).isLoggedIn());

        answerLogout(home, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, sent("logout"));
        assertEquals("", user.getString("deviceid"));
        assertFalse(new SessionManager(app).isLoggedIn());
        // After logout the session's id reads "-1".
        assertEquals("-1", session().get("id"));
        Intent splash = nextIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The clear-task flag drops the signed-in screens, so Back cannot return to them.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        start(SplashActivity.class, splash);
        // The restarted app shows the signed-out drawer.
        assertFalse(loggedIn(next(HomeActivity.class)));
    }

    /**
     * The switch is on at first, turning it off is saved in SessionManager, and a new Home reads
     * it back.
     */
    @Test
    public void notificationSwitchKeepsItsValueAcrossARestart() throws Exception {
        signIn("9876500007");
        HomeActivity home = openHome();
        SwitchCompat notif = notifSwitch(home);
        assertTrue(notif.isChecked());
        notif.performClick();
        assertFalse(new SessionManager(app).getSettingNotif());

        home.finish();
        home = openHome();
        assertFalse(notifSwitch(home).isChecked());
    }

    /**
     * A login on another device makes this device's next request fail, and the app then drops its
     * session and returns to Splash.
     */
    @Test
    public void aBareStatusReplyEndsTheSession() throws Exception {
        JSONObject user = signIn("9876500008");
        HomeActivity home = openHome();
        // the user logs in elsewhere: this device's requests now get the bare "100"
        String otherDevice = backend.newDevice(user);
        drawer(home, R.id.nav_myprofile);
        next(MyProfileActivity.class);
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(SplashActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The other device's id stays on the backend, so only this device is signed out.
        assertEquals(otherDevice, user.getString("deviceid"));
    }

    /**
     * Register, Login and Forgot each check their fields in a fixed order and send nothing until
     * the fields pass.
     */
    @Test
    public void signedOutFormsCheckTheirFieldsBeforeSending() throws Exception {
        verifiedUser("Ravi Kumar", "9876500010", "pass123");
        drawer(openHome(), R.id.nav_login);
        RegisterActivity register = next(RegisterActivity.class);
        tap(register, R.id.btnRegister);
        // The name is checked first, so an empty form reports only the name.
        assertEquals("Enter Full Name", error(register, R.id.etFullName));
        type(register, R.id.etFullName, "Ravi Kumar");
        type(register, R.id.etMobileNo, "98765");
        tap(register, R.id.btnRegister);
        // Five digits fail the ten-digit check.
        assertEquals("Enter 10 digit Mobile No.", error(register, R.id.etMobileNo));
        type(register, R.id.etMobileNo, "9876500010");
        tap(register, R.id.btnRegister);
        assertEquals("Enter Password", error(register, R.id.etPassword));
        assertEquals(0, sent("register"));
        type(register, R.id.etPassword, "pass123");
        tap(register, R.id.btnRegister);
        // An already registered number is refused, and no OTP is created for it.
        assertTrue(shows(register, "Mobile no. is already registered. Please login."));
        assertNull(backend.otps.get("9876500010"));

        tap(register, R.id.txtLogin);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etMobileNo, "98765");
        tap(login, R.id.btnLogin);
        assertEquals("Enter 10 digit Mobile No.", error(login, R.id.etMobileNo));
        type(login, R.id.etMobileNo, "9876500010");
        tap(login, R.id.btnLogin);
        assertEquals("Enter Password", error(login, R.id.etPassword));
        assertEquals(0, sent("login"));

        tap(login, R.id.txtForgotPassword);
        ForgotActivity forgot = next(ForgotActivity.class);
        type(forgot, R.id.etMobileNo, "98765");
        tap(forgot, R.id.btnSendOtp);
        assertEquals("Enter 10 digit Mobile No.", error(forgot, R.id.etMobileNo));
        assertEquals(0, sent("verify_mobile"));
        type(forgot, R.id.etMobileNo, "9876500010");
        tap(forgot, R.id.btnSendOtp);
        type(forgot, R.id.etOtp, "12");
        tap(forgot, R.id.btnVerifyOtp);
        assertEquals("Enter 4 digit OTP", error(forgot, R.id.etOtp));
        // Two digits fail the four-digit check, and no verify_otp call goes out.
        assertEquals(0, sent("verify_otp"));
    }

    /**
     * Change Password and My Profile check their fields before any request. My Profile also checks
     * the email format.
     */
    @Test
    public void signedInFormsCheckTheirFieldsBeforeSending() throws Exception {
        signIn("9876500011");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_changepassword);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        tap(change, R.id.btnUpdate);
        assertEquals("Enter Current Password", error(change, R.id.etCurrentPassword));
        type(change, R.id.etCurrentPassword, "secret1");
        tap(change, R.id.btnUpdate);
        assertEquals("Enter New Password", error(change, R.id.etNewPassword));
        assertEquals(0, sent("password"));

        drawer(home, R.id.nav_myprofile);
        MyProfileActivity profile = next(MyProfileActivity.class);
        type(profile, R.id.etFullName, "");
        tap(profile, R.id.btnUpdate);
        assertEquals("Enter Full Name", error(profile, R.id.etFullName));
        type(profile, R.id.etFullName, "Meera Iyer");
        type(profile, R.id.etEmail, "meera@");
        tap(profile, R.id.btnUpdate);
        // "meera@" is rejected as an email.
        assertEquals("Enter Valid Email ID", error(profile, R.id.etEmail));
        assertEquals(0, sent("profile"));
    }
}

/*
 * Drives the app's withdrawal screens end to end under Robolectric against the in-process test
 * backend. Each test signs a user in and edits that user's JSON record directly to set balances,
 * accounts and limits. It then taps from HomeActivity's drawer into the win, instant or commission
 * withdrawal screens and the account list and add-account screens. A screen's result is carried
 * back to the screen that asked for it by answer, since Robolectric does not run started
 * activities itself. Outcomes are checked on the record (balance, newest statement), on the
 * backend's logged calls, and on the newest snackbar or toast text.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvavik.kubertime.activity.AddNewAccountActivity;
import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.MyAccountsListActivity;
import com.zenvavik.kubertime.activity.MyProfileActivity;
import com.zenvavik.kubertime.activity.WithdrawalActivity;
import com.zenvavik.kubertime.activity.WithdrawalComActivity;
import com.zenvavik.kubertime.activity.WithdrawalInstantFragment;
import com.zenvavik.kubertime.activity.WithdrawalWinFragment;
import com.zenvavik.kubertime.utils.SessionManager;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Withdrawals of win points (normal and instant tab), of commission points, and the payout accounts. */
public class WithdrawTest extends AppTest {

    // ---- the jobs ----

    @Test
    public void winWithdrawalToANewBankAccountThenCooldown() throws Exception {
        // signIn hands back the live user record, so put changes what the app later reads; 1000
        // points clears the bank minimum of 500 and the 100 that must remain.
        JSONObject user = signIn("9000000001").put("win_amount", 1000);
        HomeActivity home = openHome();
        WithdrawalActivity screen = openWin(home);
        View win = page(screen, WithdrawalWinFragment.class);
        assertEquals("1000 Points", get(win, R.id.txtWinAmount));

        tap(win.findViewById(9)); // "Bank (Minimum Points 500"
        tap(win.findViewById(R.id.btnAddBankAccount));
        // This user has no accounts yet, so the list starts empty and adding one is the only way
        // to select a bank account.
        MyAccountsListActivity list = next(MyAccountsListActivity.class);
        assertEquals(0, rows(list).getAdapter().getItemCount());
        tap(list, R.id.txtAddNewAccount);
        AddNewAccountActivity add = next(AddNewAccountActivity.class);
        type(add, R.id.etAccountNumber, "123456789012");
        type(add, R.id.etIFSCCode, "SBIN0001234");
        tap(add, R.id.btnAddAccount);
        // The add screen finishes on success; its result reaches the list, which reloads and shows
        // the new account as row 0.
        answer(list, add);
        tapRow(list, 0);
        // Selecting the row finishes the list with the chosen account, which fills the holder name
        // and number on the win page.
        answer(screen, list);
        assertEquals("Test User", get(win, R.id.txtAccountHolderName));
        assertEquals("123456789012", get(win, R.id.txtAccountNumber));

        set(win, R.id.etAmount, "600");
        tap(win.findViewById(R.id.btnRequestMoney));
        assertEquals("Successfully send request", lastToast());
        homeOpened();
        // 1000 - 600 = 400: the backend debits the win balance as soon as it accepts the request.
        assertEquals(400, user.getDouble("win_amount"), 0);
        assertStatement(user, "600", "Win Withdrawal", "Bank", "123456789012");

        // both tabs now count down the wait, each by the withdraw_time the stand-in gives it (24 and 12 hours)
        drawer(home, R.id.nav_withdrawalamount);
        // Built by hand from the intent the drawer started, so the controller is kept for
        // countsNoFurther to pause and destroy.
        ActivityController<WithdrawalActivity> waiting = Robolectric.buildActivity(WithdrawalActivity.class, nextIntent()).setup();
        settle();
        screen = waiting.get();
        View[] pages = {page(screen, WithdrawalWinFragment.class), page(screen, WithdrawalInstantFragment.class)};
        // The countdown may already have ticked when the page is read, so the hour may show 23 or
        // 24 (and 11 or 12 on the instant tab).
        assertTrue(get(pages[0], R.id.btnRemainTime).matches("You will send request after 2[34]:\\d\\d:\\d\\d"));
        assertTrue(get(pages[1], R.id.btnRemainTime).matches("You will send request after 1[12]:\\d\\d:\\d\\d"));
        // While either wait runs, neither tab offers the request button.
        for (View page : pages) assertEquals(View.GONE, page.findViewById(R.id.btnRequestMoney).getVisibility());
        countsNoFurther(waiting);
    }

    /** Leaving the screen while it counts down a wait: when the wait is over it asks nothing more. */
    private void countsNoFurther(ActivityController<?> waiting) {
        // Counted before the screen goes, so only refreshes made after it is destroyed would
        // change the total.
        long asked = backend.calls.stream().filter(call -> call.endpoint.equals("updateAmounts")).count();
        waiting.pause().stop().destroy();
        // 25 hours passes both the 24 and 12 hour waits, so any countdown still running would have
        // finished and fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        settle();
        assertEquals(asked, backend.calls.stream().filter(call -> call.endpoint.equals("updateAmounts")).count());
    }

    @Test
    public void instantWithdrawalToAnotherBankAccount() throws Exception {
        // Email and address are filled because the instant tab refuses requests without them, as
        // instantRequestChecks shows.
        JSONObject user = signIn("9000000002").put("win_amount", 1000).put("email", "a@b.example").put("address", "Pune");
        bank(user, "1", "111122223333");
        bank(user, "2", "444455556666");
        WithdrawalActivity screen = openWin(openHome());
        View inst = instantTab(screen);
        // The tab starts on the second of the two bank accounts, so choosing row 0 below is a real
        // change.
        assertEquals("444455556666", get(inst, R.id.txtAccountNumber));

        tap(inst.findViewById(R.id.txtChangeBankAccount));
        MyAccountsListActivity list = next(MyAccountsListActivity.class);
        // Both bank accounts are listed, and row 0 is the one added first.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        tapRow(list, 0);
        answer(screen, list);
        assertEquals("111122223333", get(inst, R.id.txtAccountNumber));

        set(inst, R.id.etAmount, "500");
        tap(inst.findViewById(R.id.btnRequestMoney));
        assertEquals("Successfully send request", lastToast());
        homeOpened();
        // 1000 - 500 = 500 win points left.
        assertEquals(500, user.getDouble("win_amount"), 0);
        assertStatement(user, "500", "Instant Withdrawal", "Bank", "111122223333");
    }

    @Test
    public void commissionWithdrawalToANewWalletThenCooldown() throws Exception {
        JSONObject user = signIn("9000000003").put("commission", 800);
        HomeActivity home = openHome();
        drawer(home, R.id.nav_withdrawalcomamount);
        WithdrawalComActivity com = next(WithdrawalComActivity.class);
        assertEquals("800 Points", text(com, R.id.txtCommision));

        tap(com.findViewById(6)); // "Paytm (Minimum Points 100"
        tap(com, R.id.btnAddPaytmWalletId);
        MyAccountsListActivity list = next(MyAccountsListActivity.class);
        tap(list, R.id.txtAddNewAccount);
        AddNewAccountActivity add = next(AddNewAccountActivity.class);
        type(add, R.id.etPaytmWalletId, "9876543210");
        tap(add, R.id.btnAddAccount);
        answer(list, add);
        // Wallet rows carry a "Wallet ID : " prefix, while the screen shows the bare id after
        // selection.
        assertEquals("Wallet ID : 9876543210", get(rows(list).findViewHolderForAdapterPosition(0).itemView, R.id.txtPaytmWalletId));
        tapRow(list, 0);
        answer(com, list);
        assertEquals("9876543210", text(com, R.id.txtPaytmWalletId));

        type(com, R.id.etAmount, "300");
        tap(com, R.id.btnRequestMoney);
        assertEquals("Successfully send request", lastToast());
        homeOpened();
        // 800 - 300 = 500 commission left.
        assertEquals(500, user.getDouble("commission"), 0);
        assertStatement(user, "300", "Commission Withdrawal", "Paytm", "9876543210");

        drawer(home, R.id.nav_withdrawalcomamount);
        ActivityController<WithdrawalComActivity> waiting = Robolectric.buildActivity(WithdrawalComActivity.class, nextIntent()).setup();
        settle();
        com = waiting.get();
        assertTrue(text(com, R.id.btnRemainTime).startsWith("You will send request after "));
        // During the commission wait the payment type group holds no options, so no method can be
        // chosen.
        assertEquals(0, ((ViewGroup) com.findViewById(R.id.rgPaymentType)).getChildCount());
        countsNoFurther(waiting);
    }

    @Test
    public void myProfileListsTheBankAccountsReadOnly() throws Exception {
        JSONObject user = signIn("9000000004");
        bank(user, "1", "111122223333");
        // A wallet account (type "1") beside the bank account (type "0"); the list opened from the
        // profile shows only the bank one.
        user.getJSONArray("accounts").put(new JSONObject().put("id", "2").put("type", "1").put("acc_holder_name", "")
                .put("acc_number", "").put("ifsc_code", "").put("walletid", "9876543210"));
        drawer(openHome(), R.id.nav_myprofile);
        MyProfileActivity profile = next(MyProfileActivity.class);
        tap(profile, R.id.btnViewAccounts);
        MyAccountsListActivity list = next(MyAccountsListActivity.class);

        // Opened from the profile, the list hides adding a new account.
        assertEquals(View.GONE, list.findViewById(R.id.llAddNewAccount).getVisibility());
        assertEquals(1, rows(list).getAdapter().getItemCount());
        View row = rows(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A/C Number : 111122223333", get(row, R.id.txtAccountNumber));
        assertEquals(View.GONE, row.findViewById(R.id.btnSelect).getVisibility());
        tap(row);
        // Tapping a row selects nothing, and the list stays open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void voiceDownloadsThatEndAfterTheScreenIsGone() throws Exception {
        signIn("9000000011");
        // Voice paths for both tabs, so tapping each voice icon starts a download.
        backend.data.getJSONObject("withdraw").put("voice_url_win", "uploads/voice/win.mp3");
        backend.data.getJSONObject("withdraw").getJSONObject("instant").put("voice_url_win", "uploads/voice/instant.mp3");
        // Taken before the screen opens, so failures from any later callback are collected.
        List<Throwable> crashes = crashes();
        drawer(openHome(), R.id.nav_withdrawalamount);
        ActivityController<WithdrawalActivity> controller = Robolectric.buildActivity(WithdrawalActivity.class, nextIntent()).setup();
        settle();
        WithdrawalActivity screen = controller.get();
        View win = page(screen, WithdrawalWinFragment.class);
        View inst = instantTab(screen);
        tap(win.findViewById(R.id.imgVoice));
        tap(inst.findViewById(R.id.imgVoice));
        // The screen is destroyed while both downloads are pending and completed afterwards, so
        // their completion handlers run against a screen that is gone.
        controller.pause().stop().destroy();
        endDownload(screen, DownloadManager.STATUS_SUCCESSFUL);
        waitForVoiceIcon(win);
        waitForVoiceIcon(inst);
        // An empty list means neither late completion threw.
        assertEquals(Collections.emptyList(), crashes);
    }

    // ---- the rules they rest on ----

    @Test
    public void aMalformedAccountsRefreshIsReported() throws Exception {
        JSONObject user = signIn("9000000010");
        bank(user, "1", "111122223333");
        // Opened straight onto the bank list with no account selected.
        MyAccountsListActivity list = start(MyAccountsListActivity.class, new android.content.Intent(app, MyAccountsListActivity.class)
                .putExtra("accountid", "").putExtra("add_type", "0").putExtra("type", "0"));
        // The first load still uses the normal handler, so the one bank account shows.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        tap(list, R.id.txtAddNewAccount);
        // myAccountsAction is replaced only after the first load, so the next refresh gets an
        // account with an id and none of the fields a row needs.
        backend.on("myAccountsAction", call -> Backend.result("1").put("accounts", new JSONArray().put(new JSONObject().put("id", "1"))));
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // An OK result from the add screen makes the list reload from the backend.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
        settle();
        shown(list, "Something went wrong.");
        // After the failed reload the list is cleared rather than keeping the old row.
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void addAccountChecksAndTheStandInsVerdicts() throws Exception {
        JSONObject user = signIn("9000000005");
        AddNewAccountActivity add = addScreen("0");
        tap(add, R.id.btnAddAccount);
        // An empty account number is refused on the field itself.
        assertEquals("Enter Account Number", ((TextView) add.findViewById(R.id.etAccountNumber)).getError().toString());
        type(add, R.id.etAccountNumber, "123456789012");
        type(add, R.id.etIFSCCode, "SBIN000123");
        // A 10-character IFSC; the unchanged call count shows the format check stops it before any
        // request.
        int calls = backend.calls.size();
        tap(add, R.id.btnAddAccount);
        assertEquals("Enter Correct IFSC Code", ((TextView) add.findViewById(R.id.etIFSCCode)).getError().toString());
        assertEquals(calls, backend.calls.size());

        // The right length, so it reaches the backend, which refuses the pair.
        type(add, R.id.etIFSCCode, "SBIN1001234");
        tap(add, R.id.btnAddAccount);
        shown(add, "Wrong account number or ifsc code.");
        type(add, R.id.etIFSCCode, "SBIN0001234");
        tap(add, R.id.btnAddAccount);
        // A valid pair is still refused while the win balance is short of 50.
        shown(add, "Win amount should be Rs. 50 available for add bank account");
        user.put("win_amount", 50);
        // With the balance at 50 the same tap is accepted and the add screen finishes.
        tap(add, R.id.btnAddAccount);
        assertTrue(add.isFinishing());

        add = addScreen("0");
        type(add, R.id.etAccountNumber, "123456789012");
        type(add, R.id.etIFSCCode, "SBIN0001234");
        tap(add, R.id.btnAddAccount);
        // The same account number on the same user is refused as a duplicate.
        shown(add, "This account number is already added");

        add = addScreen("1");
        type(add, R.id.etPaytmWalletId, "987654321");
        tap(add, R.id.btnAddAccount);
        // Nine digits: a wallet id must have ten.
        assertEquals("Enter 10 digit wallet id", ((TextView) add.findViewById(R.id.etPaytmWalletId)).getError().toString());
        type(add, R.id.etPaytmWalletId, "9876543210");
        tap(add, R.id.btnAddAccount);
        assertTrue(add.isFinishing());
        add = addScreen("1");
        type(add, R.id.etPaytmWalletId, "9876543210");
        tap(add, R.id.btnAddAccount);
        // Adding the same wallet id again gives a generic error, not the duplicate message.
        shown(add, "Some error found. Try again.");
        // One bank account and one wallet were stored; none of the refused attempts added
        // anything.
        assertEquals(2, user.getJSONArray("accounts").length());
    }

    @Test
    public void winRequestChecks() throws Exception {
        JSONObject user = signIn("9000000006");
        WithdrawalActivity screen = openWin(openHome());
        View win = page(screen, WithdrawalWinFragment.class);
        tap(win.findViewById(6));
        // Option 6 shows the button for adding a Paytm wallet.
        assertEquals(View.VISIBLE, win.findViewById(R.id.btnAddPaytmWalletId).getVisibility());
        // The 5000 limit is checked before the balance, so with 0 points, 6000 is refused for the
        // limit.
        request(screen, win, "6000", "You can maximum withdraw points 5000.0");
        request(screen, win, "150", "Your win is 0");
        user.put("win_amount", 100);
        // Tapping the balance makes the page read it again, as the changed message next shows.
        tap(win.findViewById(R.id.txtWinAmount));
        // A balance of 100 is not above the minimum of 100.
        request(screen, win, "150", "Minimum win points should be greater than 100");
        user.put("win_amount", 1000);
        tap(win.findViewById(R.id.txtWinAmount));
        // With 1000 points: empty and "." give no points, 0 is not above zero, and 950 exceeds
        // 900, the balance less the 100 that must remain.
        request(screen, win, "", "Enter points");
        request(screen, win, "0", "Enter points should be greater than 0");
        request(screen, win, ".", "Enter points");
        request(screen, win, "950", "Entered withdraw points is less than or equals to 900.0");
        // 150 passes the amount checks, but no Paytm wallet is set.
        request(screen, win, "150", "Add Paytm Wallet ID");
        tap(win.findViewById(9));
        // Option 9 has its own minimum of 500, checked before the missing bank account.
        request(screen, win, "150", "Minimum withdraw points should be 500.0 for seleceted payment method.");
        request(screen, win, "600", "Add Bank Account");
        tap(win.findViewById(3));
        // Option 3 swaps in a typed wallet id field, whose hint names PhonePe.
        assertEquals("Enter PhonePe Wallet ID", ((TextView) win.findViewById(R.id.etWalletId)).getHint().toString());
        set(win, R.id.etWalletId, "12345");
        // A five-digit id fails on the field itself, so no snackbar is expected.
        request(screen, win, "300", null);
        assertEquals("Enter 10 digit wallet id", ((TextView) win.findViewById(R.id.etWalletId)).getError().toString());
        // The per-user limit is read when the screen opens, hence reopening it before checking
        // 250.
        user.put("user_withdraw_limit", 250);
        drawer(openHome(), R.id.nav_withdrawalamount);
        win = page(screen = next(WithdrawalActivity.class), WithdrawalWinFragment.class);
        tap(win.findViewById(3));
        request(screen, win, "300", "You can maximum withdraw points 250.0");
        // No statement was written, because every attempt above was refused.
        assertEquals(0, user.getJSONArray("statements").length());
    }

    @Test
    public void winRequestToATypedWalletAndTheStandInsCooldown() throws Exception {
        JSONObject user = signIn("9000000007").put("win_amount", 1000);
        HomeActivity home = openHome();
        WithdrawalActivity screen = openWin(home);
        View win = page(screen, WithdrawalWinFragment.class);
        tap(win.findViewById(3));
        set(win, R.id.etWalletId, "9123456780");
        set(win, R.id.etAmount, "300");
        tap(win.findViewById(R.id.btnRequestMoney));
        assertEquals("Successfully send request", lastToast());
        homeOpened();
        // The typed id becomes the statement's account number.
        assertStatement(user, "300", "Win Withdrawal", "PhonePe", "9123456780");

        // a phone that has not kept the request time: the stand-in refuses until its withdraw_time has passed
        new SessionManager(app).updateRequestWithdrawTime("");
        screen = openWin(home);
        win = page(screen, WithdrawalWinFragment.class);
        tap(win.findViewById(3));
        set(win, R.id.etWalletId, "9123456780");
        request(screen, win, "300", "You will request after complete 24 hours.");
        // Still 1000 - 300 = 700: the refused request debited nothing.
        assertEquals(700, user.getDouble("win_amount"), 0);
    }

    @Test
    public void instantRequestChecks() throws Exception {
        JSONObject user = signIn("9000000008");
        bank(user, "1", "111122223333");
        WithdrawalActivity screen = openWin(openHome());
        View inst = instantTab(screen);
        request(screen, inst, "", "Enter points");
        request(screen, inst, "0", "Enter points should be greater than 0");
        request(screen, inst, ".", "Enter points");
        // Once the entry checks pass, an empty balance is reported.
        request(screen, inst, "500", "Your win is 0");
        user.put("win_amount", 100);
        tap(inst.findViewById(R.id.txtWinAmount));
        // 100 is not above the minimum; this tab prints it as 100.0, unlike the win tab.
        request(screen, inst, "500", "Minimum win points should be greater than 100.0");
        user.put("win_amount", 3000);
        tap(inst.findViewById(R.id.txtWinAmount));
        // 3000 less the 100 that must remain gives 2900, so 2950 is refused.
        request(screen, inst, "2950", "Entered withdraw points is less than or equals to 2900.0");
        // Instant amounts must lie between 500 and 2000.
        request(screen, inst, "400", "You can minimum withdraw points 500.0");
        request(screen, inst, "2500", "You can maximum withdraw points 2000.0");
        // An amount in range still needs an email and an address on the profile.
        request(screen, inst, "500", "Update your email id and address in my profile section");
        user.put("email", "a@b.example").put("address", "Pune");
        // The instant flag is switched off without reopening the screen, and the next request is
        // refused for it.
        backend.data.getJSONObject("withdraw").getJSONObject("instant").put("isActive", "0");
        request(screen, inst, "500", "Instant withdraw is not active at this time.");
        // None of these requests debited the balance.
        assertEquals(3000, user.getDouble("win_amount"), 0);

        // inactive, or with no bank account, the tab offers no request
        backend.data.getJSONObject("withdraw").getJSONObject("instant").put("isActive", "1");
        // With no bank account left, the reopened tab offers adding one instead of a request.
        user.put("accounts", new JSONArray());
        inst = instantTab(openWin(openHome()));
        assertEquals(View.VISIBLE, inst.findViewById(R.id.btnAddBankAccount).getVisibility());
        assertEquals(View.GONE, inst.findViewById(R.id.btnRequestMoney).getVisibility());
    }

    @Test
    public void commissionRequestChecks() throws Exception {
        JSONObject user = signIn("9000000009");
        bank(user, "1", "111122223333");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_withdrawalcomamount);
        WithdrawalComActivity com = next(WithdrawalComActivity.class);
        tap(com.findViewById(6));
        comRequest(com, "", "Enter points");
        // As on the win tab, the 5000 limit is checked before the balance.
        comRequest(com, "6000", "You can maximum withdraw points 5000.0");
        comRequest(com, ".", "Enter points");
        // With 0 commission, 300 is refused for the balance.
        comRequest(com, "300", "Your commission is 0");
        user.put("commission", 1000);
        tap(com, R.id.txtCommision);
        comRequest(com, "0", "Enter points should be greater than 0");
        // With 1000 commission, the minimum is 200, and 1200 below exceeds the balance.
        comRequest(com, "150", "Minimum withdraw commission should be 200");
        comRequest(com, "1200", "Your commission is less than entered withdraw points.");
        comRequest(com, "300", "Add Paytm Wallet ID");
        tap(com.findViewById(3));
        type(com, R.id.etWalletId, "12345");
        // The five-digit id fails on its field, so no snackbar is expected.
        comRequest(com, "300", null);
        assertEquals("Enter 10 digit wallet id", ((TextView) com.findViewById(R.id.etWalletId)).getError().toString());
        // a method's own minimum holds before anything is sent
        tap(com.findViewById(9));
        // Choosing option 9 fills in the user's only bank account.
        assertEquals("111122223333", text(com, R.id.txtAccountNumber));
        int calls = backend.calls.size();
        comRequest(com, "300", "Minimum withdraw points should be 500.0 for seleceted payment method.");
        // No call was made: the bank minimum of 500 stopped 300 before any request.
        assertEquals(calls, backend.calls.size());
        assertEquals(1000, user.getDouble("commission"), 0);

        user.put("user_withdraw_limit", 250);
        drawer(home, R.id.nav_withdrawalcomamount);
        com = next(WithdrawalComActivity.class);
        // The limit of 250, read when the screen reopens, refuses 300.
        comRequest(com, "300", "You can maximum withdraw points 250.0");
    }

    // ---- helpers ----

    private WithdrawalActivity openWin(HomeActivity home) {
        drawer(home, R.id.nav_withdrawalamount);
        return next(WithdrawalActivity.class);
    }

    private View instantTab(WithdrawalActivity screen) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Lets the pager's page change run before the fragment is looked up.
        settle();
        return page(screen, WithdrawalInstantFragment.class);
    }

    private static View page(WithdrawalActivity screen, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the class; if none is attached, the
        // test fails naming the class.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void homeOpened() {
        // Each successful request ends by starting HomeActivity.
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    private AddNewAccountActivity addScreen(String type) {
        // "0" opens the bank form and "1" the wallet form, as the fields the tests type into show.
        return start(AddNewAccountActivity.class, new android.content.Intent(app, AddNewAccountActivity.class).putExtra("type", type));
    }

    /** Types the amount on a withdrawal page, taps Request and checks the message it shows (null: none). */
    private void request(Activity screen, View page, String amount, String message) {
        set(page, R.id.etAmount, amount);
        tap(page.findViewById(R.id.btnRequestMoney));
        if (message != null) shown(screen, message);
    }

    /** Waits for the message to be the newest snackbar (the one before may still be leaving). */
    private void shown(Activity screen, String message) {
        // soon retries until the newest snackbar matches; if it never does, assertEquals reports
        // the last text seen.
        if (!soon(() -> message.equals(snack(screen)))) assertEquals(message, snack(screen));
    }

    private void comRequest(WithdrawalComActivity com, String amount, String message) {
        // The commission screen has no pages, so its root layout serves as the page.
        request(com, com.findViewById(R.id.rlRoot), amount, message);
    }

    /** The screen that was asked for a result finishes: its answer goes back to the one that asked. */
    private void answer(Activity asker, Activity answering) {
        // Only a finished screen has a final result to pass back.
        assertTrue(answering.isFinishing());
        // Robolectric records started activities without running them, so the asker's pending
        // request is matched by hand with the answering screen's result code and data.
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        shadowOf(asker).receiveResult(asked.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        settle();
    }

    private static RecyclerView rows(MyAccountsListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rvAccounts);
        // A RecyclerView makes no view holders until it is measured and laid out; a fixed 1080 by
        // 1920 size makes the rows exist for findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private void tapRow(MyAccountsListActivity list, int position) {
        // Goes through rows, so a list that just reloaded is laid out again before its row is
        // looked up.
        tap(rows(list).findViewHolderForAdapterPosition(position).itemView);
    }

    private static void bank(JSONObject user, String id, String number) throws Exception {
        // Creates the accounts array on first use, so several accounts can be added in turn.
        if (!user.has("accounts")) user.put("accounts", new JSONArray());
        // Type "0" marks a bank account, with an empty wallet id.
        user.getJSONArray("accounts").put(new JSONObject().put("id", id).put("type", "0").put("acc_holder_name", "Test User")
                .put("acc_number", number).put("ifsc_code", "SBIN0001234").put("walletid", ""));
    }

    private static void assertStatement(JSONObject user, String amount, String reason, String method, String to) throws Exception {
        JSONArray statements = user.getJSONArray("statements");
        // Only the newest statement is checked.
        JSONObject row = statements.getJSONObject(statements.length() - 1);
        // Joining the five fields lets one failure show all of them.
        assertEquals(amount + "|withdraw|" + reason + "|" + method + "|" + to, row.getString("amount") + "|" + row.getString("type")
                + "|" + row.getString("reason") + "|" + row.getString("payment_type") + "|" + row.getString("acc_number"));
    }

    private static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String get(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The newest snackbar's text on the screen. */
    private static String snack(Activity screen) {
        // A one-element array, so the recursive walk can hand back what it found.
        View[] last = new View[1];
        find(screen.getWindow().getDecorView(), last);
        // null when no snackbar is on the screen.
        return last[0] == null ? null : ((TextView) last[0]).getText().toString();
    }

    private static void find(View view, View[] last) {
        // Depth-first walk that overwrites on each match, so the last snackbar text in child order
        // wins.
        if (view.getId() == R.id.snackbar_text) last[0] = view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), last);
        }
    }
}

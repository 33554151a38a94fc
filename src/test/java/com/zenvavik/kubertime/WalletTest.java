/*
 * Robolectric checks of the add-points screens reached from Home's drawer: the method list, the
 * form rules and each payment route. Results are checked against what the backend writes into the
 * signed-in user's JSON record, namely add_requests and statements. Helpers open the wallet, pick
 * a method row by title, then type points and tap a button. They wait until the backend has seen a
 * new call, or until the last request has left the "created" status, before reading anything.
 * Reads of backend state lock on backend so they don't interleave with calls being answered.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.UpigatewayActivity;
import com.zenvavik.kubertime.activity.VideoPlayerActivity;
import com.zenvavik.kubertime.activity.WalletNewActivity;
import com.zenvavik.kubertime.activity.WalletUtrNumberActivity;

import in.payg.androidsdk.payment.PaymentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class WalletTest extends AppTest {

    /**
     * This is the error the amount field shows when UPI or QR points don't end in the user's two
     * digits. It is compared verbatim, so it must match the app's text exactly.
     */
    private static final String TWO_DIGITS = "कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में 01 हो।";

    /**
     * The signed-in user's record; the backend's changes land in it, so requests and statements
     * are read from here.
     */
    private JSONObject user;

    @Before
    public void signInUser() throws Exception {
        user = signIn("9876500001"); // id 1001: UPI and QR points must end in 01
        // A balance of 250.0 is expected to read "250 Points", so the screen drops the fraction.
        user.put("wallet", 250.0);
    }

    /** The wallet screen from Home's drawer, once its second call (the methods) is answered too. */
    private WalletNewActivity openWallet(HomeActivity home) {
        // The count is taken before the drawer tap, so the wait below ends only on a call made
        // after it, not on one Home made earlier.
        int asked = calls("getWalletData");
        drawer(home, R.id.nav_wallet);
        WalletNewActivity wallet = next(WalletNewActivity.class);
        // The wait only proves the call reached the backend; settle follows so the answer is
        // applied before the screen is read.
        waitFor(() -> calls("getWalletData") > asked);
        settle();
        return wallet;
    }

    /**
     * This counts every recorded call with this endpoint name. The lock keeps the list from
     * changing while the stream runs.
     */
    private int calls(String endpoint) {
        synchronized (backend) {
            return (int) backend.calls.stream().filter(call -> call.endpoint.equals(endpoint)).count();
        }
    }

    /** The last request, once it went by this route and the app has reported how it ended. */
    private JSONObject settled(String route) {
        // "created" means the app hasn't reported the outcome yet. Matching the route as well
        // stops an earlier request of another route from ending the wait. With no requests,
        // lastRequest is an empty object whose optString is "", so the wait continues.
        waitFor(() -> route.equals(lastRequest().optString("route")) && !lastRequest().optString("status").equals("created"));
        settle();
        return lastRequest();
    }

    /** Taps the row of the method with this title. */
    private void select(WalletNewActivity wallet, String title) {
        RecyclerView list = wallet.findViewById(R.id.rvPaymentType);
        // The list is measured at 480 px wide with unbounded height and laid out at its full
        // height. That binds every row, which findViewHolderForAdapterPosition needs to return a
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are matched on the exact, case-sensitive text of txtTitle, and the tap goes to
            // rlPaymentType inside the row.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(title)) {
                tap(row.findViewById(R.id.rlPaymentType));
                return;
            }
        }
        // When no row has this title, the test fails here.
        throw new AssertionError("no method " + title);
    }

    /**
     * Typing into etAmount comes first, then the tap on whichever button the route under test
     * uses.
     */
    private void pay(Activity screen, int button, String points) {
        type(screen, R.id.etAmount, points);
        tap(screen, button);
    }

    private static boolean visible(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    private JSONArray requests() {
        synchronized (backend) {
            // add_requests is absent until the user's first request; an empty array keeps every
            // length check at 0.
            return user.optJSONArray("add_requests") == null ? new JSONArray() : user.optJSONArray("add_requests");
        }
    }

    private JSONObject lastRequest() {
        synchronized (backend) {
            // With no requests this returns an empty object, so optString calls on it give ""
            // instead of throwing.
            return requests().length() == 0 ? new JSONObject() : requests().optJSONObject(requests().length() - 1);
        }
    }

    private JSONObject lastStatement() throws Exception {
        // The newest statement is taken to be the last row. getJSONArray throws JSONException when
        // the user has no statements yet.
        JSONArray rows = user.getJSONArray("statements");
        return rows.getJSONObject(rows.length() - 1);
    }

    // ---- the jobs ----

    @Test
    public void walletShowsBalanceAndSwitchesControlsByMethod() {
        WalletNewActivity wallet = openWallet(openHome());
        assertEquals("250 Points", text(wallet, R.id.txtWalletBalance));
        assertEquals(8, ((RecyclerView) wallet.findViewById(R.id.rvPaymentType)).getAdapter().getItemCount());
        // Presets follow the user's 01 ending: btn100 reads 101 and puts "101" in the amount
        // field.
        assertEquals("+ 101 Pts", text(wallet, R.id.btn100));
        tap(wallet, R.id.btn100);
        assertEquals("101", text(wallet, R.id.etAmount));

        select(wallet, "PhonePe Wallet");
        assertTrue(visible(wallet, R.id.etWalletId) && visible(wallet, R.id.btnAddMoney));
        assertEquals("Add Points", text(wallet, R.id.btnAddMoney));
        // Choosing PhonePe Wallet copies a mobile number to the clipboard and shows this toast.
        assertEquals("Copied Mobile Number", lastToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9876500011", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(wallet, "UPI Request");
        assertTrue(visible(wallet, R.id.btnAddMoneyByUpi) && visible(wallet, R.id.txtEnterAmtMsg));
        // The minimum shown carries the user's own two digits, 01.
        assertEquals("Add Minimum Point 01", text(wallet, R.id.txtEnterAmtMsg));
        assertTrue(!visible(wallet, R.id.btnAddMoney) && !visible(wallet, R.id.etWalletId));

        select(wallet, "Scan QR");
        assertTrue(visible(wallet, R.id.llQrCode) && !visible(wallet, R.id.btnAddMoneyByUpi));

        select(wallet, "PayG");
        assertEquals("Pay Now", text(wallet, R.id.btnAddMoney));
        assertTrue(visible(wallet, R.id.btnAddMoney) && !visible(wallet, R.id.llQrCode));
    }

    @Test
    public void addPointsByRequestThenWaitOutTheCooldown() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "PhonePe Wallet");
        type(wallet, R.id.etWalletId, "9123456780");
        pay(wallet, R.id.btnAddMoney, "500");

        assertEquals("Successfully send request", lastToast());
        JSONObject request = lastRequest();
        assertEquals("pending", request.getString("status"));
        assertEquals("500", request.getString("amount"));
        // The request stores the method as "1" while the statement row names it "PhonePe Wallet".
        assertEquals("1", request.getString("payment_type"));
        assertEquals("9123456780", request.getString("walletid"));
        assertEquals("Pending", lastStatement().getString("statement_status"));
        assertEquals("PhonePe Wallet", lastStatement().getString("payment_type"));

        // back on Home, the wallet shows the wait instead of the methods
        drawer(next(HomeActivity.class), R.id.nav_wallet);
        // A controller is used so this wallet can be destroyed during the wait below.
        ActivityController<WalletNewActivity> waiting = Robolectric.buildActivity(WalletNewActivity.class, nextIntent()).setup();
        settle();
        wallet = waiting.get();
        assertTrue(visible(wallet, R.id.btnRemainTime));
        // "4:" means under five minutes remain, a little time having passed since the request.
        assertTrue(text(wallet, R.id.btnRemainTime).startsWith("You will send request after 4:"));
        // No adapter is set, so the method list is not filled during the wait.
        assertNull(((RecyclerView) wallet.findViewById(R.id.rvPaymentType)).getAdapter());

        // a wallet left during the wait counts no further
        int asked = calls("updateAmounts");
        waiting.pause().stop().destroy();
        // idleFor runs the main-looper tasks due within six minutes, past the five-minute wait. An
        // unchanged updateAmounts count shows the destroyed wallet posts no further calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        settle();
        assertEquals(asked, calls("updateAmounts"));
    }

    @Test
    public void upiRoutesReportTheUnpaidPayment() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "UPI Request");
        // 501 ends in 01, so it passes the two-digit rule and the request goes out.
        pay(wallet, R.id.btnAddMoneyByUpi, "501");
        // UPI Request goes by route "upi1", and its reference KT1001-1 contains the user's id
        // 1001.
        JSONObject request = settled("upi1");
        // showedToast looks at every toast shown, not only the last, since later toasts may follow
        // this one.
        assertTrue(ShadowToast.showedToast("Add Points Failed"));
        assertEquals("failed", request.getString("status"));
        assertEquals("KT1001-1", request.getString("transaction_reference"));
        assertEquals("kubertime@upi", request.getString("payee_vpa"));
        assertEquals("Failed", lastStatement().getString("statement_status"));

        select(wallet, "UPI");
        pay(wallet, R.id.btnAddMoneyByUpi, "601");
        // Plain UPI goes by route "upi0" instead.
        assertEquals("failed", settled("upi0").getString("status"));
        assertEquals("601", lastStatement().getString("amount"));
    }

    @Test
    public void qrCodeIsDecodedAndItsUnpaidPaymentReported() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "Scan QR");
        // No image is set here, so the payee VPA and name come from the QR code the screen itself
        // shows.
        pay(wallet, R.id.btnScanQrCode, "301");
        JSONObject request = settled("qr");
        assertTrue(ShadowToast.showedToast("Add Points Failed"));
        assertEquals("failed", request.getString("status"));
        assertEquals("301", request.getString("amount"));
        assertEquals("kubertime@upi", request.getString("payee_vpa"));
        assertEquals("KuberTime", request.getString("payee_name"));
        // The QR route's reference starts with "DT", unlike the "KT" of the UPI route.
        assertTrue(request.getString("transaction_reference").startsWith("DT"));
    }

    @Test
    public void aQrCodeWithoutAmountPaysTheEnteredPoints() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "Scan QR");
        ImageView code = wallet.findViewById(R.id.imgQrCode);
        // This code has no am parameter, so the amount comes from the points typed, 401.
        code.setImageBitmap(qr("upi://pay?pa=kubertime@upi&pn=KuberTime&cu=INR"));
        pay(wallet, R.id.btnScanQrCode, "401");
        assertEquals("401", settled("qr").getString("amount"));

        // an image that holds no code
        code.setImageBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        pay(wallet, R.id.btnScanQrCode, "501");
        assertTrue(shows(wallet, "Something went wrong."));
    }

    /**
     * The ZXing BitMatrix is drawn pixel by pixel into a 300 by 300 bitmap, black for set modules
     * and white otherwise, so the app's decoder can read it.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }

    @Test
    public void payGAnswersUnpaid() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "PayG");
        pay(wallet, R.id.btnAddMoney, "1000");
        ShadowActivity.IntentForResult order = shadowOf(wallet).getNextStartedActivityForResult();
        // The order carries 1020.0 for 1000 points entered, 20 above the points.
        assertEquals(1001, order.requestCode);
        assertEquals(1020.0, order.intent.getDoubleExtra("orderAmount", 0), 0.001);
        assertEquals("KT5411", order.intent.getStringExtra("merchantId"));
        assertEquals("9876500001", order.intent.getStringExtra("customerMobileNo"));

        PaymentActivity payg = Robolectric.buildActivity(PaymentActivity.class, order.intent).setup().get();
        // The PayG result is handed back to the wallet by hand, since the started screen's result
        // reaches it only through receiveResult.
        shadowOf(wallet).receiveResult(order.intent, shadowOf(payg).getResultCode(), shadowOf(payg).getResultIntent());
        settle();
        assertEquals("Order payment failed. Please try again.", lastToast());
        // A failed PayG order leaves no add request on the backend.
        assertEquals(0, requests().length());
    }

    @Test
    public void paycoonAndPaydeerOrdersAreFoundUnpaid() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "Paycoon");
        pay(wallet, R.id.btnAddMoney, "500");
        // These gateways end as "unpaid", and the statement row says "Unpaid" with the gateway's
        // name.
        assertEquals("unpaid", settled("paycoon").getString("status"));
        assertTrue(ShadowToast.showedToast("Add Points Failed"));
        assertTrue(shows(wallet, "Payment order is unverified!"));
        assertEquals("Unpaid", lastStatement().getString("statement_status"));
        assertEquals("Paycoon", lastStatement().getString("payment_type"));

        select(wallet, "Paydeer");
        pay(wallet, R.id.btnAddMoney, "700");
        assertEquals("unpaid", settled("paydeer").getString("status"));
        assertEquals("700", lastStatement().getString("amount"));
    }

    @Test
    public void upiGatewayPageIsVerifiedUnpaid() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "UPI Gateway");
        pay(wallet, R.id.btnAddMoney, "1000");
        Intent intent = nextIntent();
        assertEquals(UpigatewayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001-1", intent.getStringExtra("upigatewayid"));
        // The page intent carries the gateway's order id, 1001-1, and the link to pay.
        assertEquals("https://upigateway.example/pay/1001-1", intent.getStringExtra("qr_link"));

        // the user pays in the UPI app and comes back to the page
        ActivityController<UpigatewayActivity> page = Robolectric.buildActivity(UpigatewayActivity.class, intent).setup();
        // Stopping and restarting the page mimics leaving for a UPI app and coming back; the order
        // is checked on that return.
        page.pause().stop().restart().start().resume();
        assertEquals("unpaid", settled("upigateway").getString("status"));
        assertTrue(shows(page.get(), "Payment order is unverified!"));
        assertEquals("1000", lastStatement().getString("amount"));
    }

    @Test
    public void addPointsByUtrAndItsResultCodes() throws Exception {
        HomeActivity home = openHome();
        drawer(home, R.id.nav_wallet_utr);
        WalletUtrNumberActivity utr = next(WalletUtrNumberActivity.class);
        type(utr, R.id.etUtrNumber, "412345678901");
        pay(utr, R.id.btnAddMoney, "800");
        assertEquals("Successfully send request", lastToast());
        assertEquals("utr", lastRequest().getString("route"));
        assertEquals("412345678901", lastRequest().getString("utr_number"));
        assertEquals("Pending", lastStatement().getString("statement_status"));
        next(HomeActivity.class);

        // A second tap with the same fields is refused by the cooldown.
        tap(utr, R.id.btnAddMoney);
        assertTrue(shows(utr, "You will request after complete 5 minutes"));
        user.put("last_request_at", 0); // the cooldown has passed
        tap(utr, R.id.btnAddMoney);
        assertTrue(shows(utr, "Rejected request by admin"));
        user.put("verified", false);
        tap(utr, R.id.btnAddMoney);
        assertTrue(shows(utr, "You are unverified user!"));
        // Only the first tap created a request; the refused taps added none.
        assertEquals(1, requests().length());
    }

    @Test
    public void videoLinkPlaysTheWalletVideo() {
        WalletNewActivity wallet = openWallet(openHome());
        tap(wallet, R.id.txtVideo);
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals("https://videos.example/add-points.mp4", shadowOf(video).getVideoURIString());
    }

    // ---- the rules ----

    @Test
    public void requestFormChecks() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        // The checks run in order: empty points, then zero, then no method chosen, then a wallet
        // id shorter than ten digits.
        tap(wallet, R.id.btnAddMoney);
        assertEquals("Enter Points", error(wallet, R.id.etAmount));
        pay(wallet, R.id.btnAddMoney, "0");
        assertEquals("Enter Points must be greater than Rs. 0", error(wallet, R.id.etAmount));
        pay(wallet, R.id.btnAddMoney, "500");
        assertTrue(shows(wallet, "Select Add Points Method"));
        select(wallet, "PhonePe Wallet");
        type(wallet, R.id.etWalletId, "912345");
        tap(wallet, R.id.btnAddMoney);
        assertEquals("Enter 10 digit wallet id", error(wallet, R.id.etWalletId));
        assertEquals(0, requests().length());
    }

    @Test
    public void upiAndQrPointsMustEndInTheUsersTwoDigits() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        select(wallet, "UPI Request");
        pay(wallet, R.id.btnAddMoneyByUpi, "500");
        // 500 ends in 00, not the user's 01, so it is refused.
        assertEquals(TWO_DIGITS, error(wallet, R.id.etAmount));
        pay(wallet, R.id.btnAddMoneyByUpi, "");
        assertEquals("Enter Points", error(wallet, R.id.etAmount));
        select(wallet, "Scan QR");
        // 310 is refused too, since it ends in 10.
        pay(wallet, R.id.btnScanQrCode, "310");
        assertEquals(TWO_DIGITS, error(wallet, R.id.etAmount));
        pay(wallet, R.id.btnScanQrCode, "0");
        assertEquals("Enter Points must be greater than Rs. 0", error(wallet, R.id.etAmount));
        assertEquals(0, requests().length());

        // the preset of the user's own two digits ("+ 01 Pts" gives 1) passes
        tap(wallet, R.id.btn50);
        // btn50's preset fills "1", which counts as ending in 01.
        tap(wallet, R.id.btnScanQrCode);
        assertEquals("1", settled("qr").getString("amount"));
    }

    @Test
    public void gatewaysKeepTheirMinAndMax() throws Exception {
        WalletNewActivity wallet = openWallet(openHome());
        // Each row holds a method title, its minimum and its maximum.
        String[][] limits = {{"PayG", "100", "5000"}, {"UPI Gateway", "200", "5000"}, {"Paycoon", "300", "3000"},
                {"Paydeer", "100", "2000"}};
        for (String[] gateway : limits) {
            select(wallet, gateway[0]);
            String message = "Enter points between ₹ " + gateway[1] + " to ₹ " + gateway[2];
            // Each gateway gets one point below its range and one above; for Paycoon that is 299
            // and then 3001, and both must show "Enter points between ₹ 300 to ₹ 3000".
            pay(wallet, R.id.btnAddMoney, String.valueOf(Integer.parseInt(gateway[1]) - 1));
            assertTrue(gateway[0], shows(wallet, message));
            pay(wallet, R.id.btnAddMoney, String.valueOf(Integer.parseInt(gateway[2]) + 1));
            assertTrue(gateway[0], shows(wallet, message));
        }
        assertEquals(0, requests().length());
        // No out-of-range amount started a screen, whether a PayG payment or a UPI Gateway page.
        assertNull(nextIntent());
    }
}

/*
 * Robolectric tests for the game flow: the game list, the bid form, rates, old records, my
 * biddings, my wins and Home's results, run against AppTest's scriptable backend. openHomeWith
 * signs a user in with given balances and keeps that user and Home in the fields user and home,
 * which openForm and the tests then use, so it must run first. save taps Save, reads the snackbar
 * text and waits until it is gone, so each call reports only its own message. Tests check rendered
 * rows, intent extras, the parameters of recorded backend calls, and the user's record after each
 * action.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.zenvavik.kubertime.activity.GameListActivity;
import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.MyBiddingsActivity;
import com.zenvavik.kubertime.activity.MyWinsActivity;
import com.zenvavik.kubertime.activity.OldRecordsActivity;
import com.zenvavik.kubertime.activity.RatesActivity;
import com.zenvavik.kubertime.activity.RecordResultActivity;
import com.zenvavik.kubertime.activity.WriteAmountActivity;
import com.zenvavik.kubertime.utils.DatabaseNumber;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game area: game list, the bid form, rates, old records, my biddings, my wins, Home's results. */
public class GameTest extends AppTest {

    /**
     * The backend's live record for the signed-in user: changing wallet, win_amount or verified
     * here changes what the next backend reply says.
     */
    private JSONObject user;
    private HomeActivity home;

    /** A signed-in user with these balances, on Home. */
    private void openHomeWith(double wallet, double win) throws Exception {
        user = signIn("9876500001");
        user.put("wallet", wallet).put("win_amount", win);
        home = openHome();
    }

    /** The row's view at this position of the list. */
    private static View row(RecyclerView list, int position) {
        // The width is fixed, and the height is capped with AT_MOST so the list wraps its content.
        // Laying it out 20000 pixels tall binds every row, which nested bid and win lists rely on
        // as well.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a text view inside a row view, unlike AppTest's text, which takes an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Home → Play Game → the game at this row → its bid form. */
    private WriteAmountActivity openForm(int position) {
        drawer(home, R.id.nav_playgame);
        GameListActivity list = next(GameListActivity.class);
        // Only a playable game navigates, so this works only for a position whose game is open.
        tap(row(list.findViewById(R.id.rvGameList), position));
        return next(WriteAmountActivity.class);
    }

    /** Taps Save and returns the message it shows, letting the message go before the next one. */
    private String save(WriteAmountActivity form) {
        tap(form, R.id.btnSave);
        View bar = form.findViewById(com.google.android.material.R.id.snackbar_text);
        String shown = bar == null ? null : ((TextView) bar).getText().toString();
        // Moving the main looper 5 seconds ahead lets the snackbar time out. The check below
        // confirms it is gone, so the next save cannot read a stale message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(form.findViewById(com.google.android.material.R.id.snackbar_text));
        return shown;
    }

    @Test
    public void gameListShowsPlayOrClosedAndOpensOnlyPlayableGames() throws Exception {
        openHomeWith(0, 0);
        drawer(home, R.id.nav_playgame);
        GameListActivity list = next(GameListActivity.class);
        RecyclerView games = list.findViewById(R.id.rvGameList);
        assertEquals(3, games.getAdapter().getItemCount());

        // Row 0 is a closed game: its Closed button shows, Play is hidden, and a tap starts
        // nothing.
        View closed = row(games, 0);
        assertEquals("Kuber Morning", text(closed, R.id.txtGameName));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.btnClosedGame).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btnPlayGame).getVisibility());
        tap(closed);
        assertNull(nextIntent());

        View night = row(games, 2);
        assertEquals("(07:00 PM-08:30 PM)", text(night, R.id.txtGameTime));
        assertEquals(View.VISIBLE, night.findViewById(R.id.btnPlayGame).getVisibility());
        tap(night);
        // Row 2's tap passes the game's id, name, start and end times and its category list to the
        // bid form as string extras.
        Intent intent = nextIntent();
        assertEquals(WriteAmountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13", intent.getStringExtra("gameid"));
        assertEquals("Kuber Night", intent.getStringExtra("gamename"));
        assertEquals("07:00 PM", intent.getStringExtra("starttime"));
        assertEquals("08:30 PM", intent.getStringExtra("endtime"));
        assertEquals("1,2,3,4", intent.getStringExtra("category"));
    }

    @Test
    public void placingBidsMergesRepeatedNumbersAndPaysFromWinThenWallet() throws Exception {
        openHomeWith(100, 30);
        WriteAmountActivity form = openForm(2);
        assertEquals("100.0 Points", text(form, R.id.txtWalletBalance));
        assertEquals("30.0 Points", text(form, R.id.txtWinAmount));
        // Teen Patti 389 is entered twice, for 10 and 15, and merges into one line of 25. Double
        // 02 costs 5, and the two remaining fields, index 2 and index 7, cost 10 each. That gives
        // 25 + 5 + 10 + 10 = 50.
        type(form, R.id.etTPN0, "389");
        type(form, R.id.etTPA0, "10");
        type(form, R.id.etTPN1, "389");
        type(form, R.id.etTPA1, "15");
        type(form, R.id.etDBN0, "02");
        type(form, R.id.etDBA0, "5");
        type(form, R.id.etDIA2, "10");
        type(form, R.id.etHRA7, "10");
        assertEquals("50.0 Points", text(form, R.id.txtTotalAmount));

        // After saving, the fields are cleared. Payment takes the whole win balance of 30 first,
        // then 50 − 30 = 20 from the wallet, leaving 100 − 20 = 80 and 0.
        assertEquals("Successfully Saved Bidding.", save(form));
        assertEquals("", text(form, R.id.etTPN0));
        assertEquals("", text(form, R.id.etTPA1));
        assertEquals("80.0 Points", text(form, R.id.txtWalletBalance));
        assertEquals("0.0 Points", text(form, R.id.txtWinAmount));

        Backend.Call sent = backend.calls.get(backend.calls.size() - 1);
        assertEquals("30.0", sent.param("total_amount_win"));
        assertEquals("20.0", sent.param("total_amount_wallet"));
        assertEquals(80.0, user.getDouble("wallet"), 0);
        assertEquals(0.0, user.getDouble("win_amount"), 0);
        JSONObject bid = user.getJSONArray("biddings").getJSONObject(0);
        assertEquals("1,2,3,4", bid.getString("game_category"));
        // The numbers and amounts travel as comma lists in the same order as the categories.
        // Fields 2 and 7 above send their index, "2" and "7", as the number.
        assertEquals("389,02,2,7", bid.getString("number"));
        assertEquals("25,5,10,10", bid.getString("amount"));
        assertEquals("50", bid.getString("total_amount"));
    }

    @Test
    public void bidFormChecksShowTheFirstFailingRuleOnly() throws Exception {
        openHomeWith(0, 0);
        WriteAmountActivity form = openForm(2);
        // An empty form fails first. With one row filled but both balances at zero, the balance
        // message wins over the bad number 12.
        assertEquals("Please add atleast one bid", save(form));
        // the balance check comes before the rows: a bad number is not reported to a user with no points
        type(form, R.id.etTPN0, "12");
        type(form, R.id.etTPA0, "10");
        assertEquals("Your wallet points is 0", save(form));

        user.put("wallet", 5.0).put("win_amount", 0.0);
        // A tap on a balance label reloads the balances. Wallet 5 with win 0 is under the total of
        // 10. Once win is 5 and the amount is 20, the shorter message is shown instead.
        tap(form, R.id.txtWalletBalance);
        assertEquals("Your wallet points is less than total bid points.", save(form));
        user.put("win_amount", 5.0);
        tap(form, R.id.txtWinAmount);
        type(form, R.id.etTPA0, "20");
        assertEquals("Your wallet points is less", save(form));

        user.put("wallet", 100.0);
        tap(form, R.id.txtWalletBalance);
        // a Teen Patti row fails before a Double row, and within a card the first row first
        type(form, R.id.etDBN0, "5");
        type(form, R.id.etDBA0, "5");
        assertEquals("Please Enter 3 Digit Number(From 000 To 999)", save(form));
        type(form, R.id.etTPN0, "");
        assertEquals("Please Enter Number", save(form));
        // With 123 in the first row and 12 in the second, the Teen Patti number check fails. A
        // number with no amount, 460 in row 2, gives the points message instead.
        type(form, R.id.etTPN0, "123");
        type(form, R.id.etTPN1, "12");
        assertEquals("Please Enter Correct Teenpatti Number", save(form));
        type(form, R.id.etTPN0, "389");
        type(form, R.id.etTPN1, "");
        type(form, R.id.etTPN2, "460");
        assertEquals("Please Enter Points", save(form));
        type(form, R.id.etTPN2, "");
        // With Teen Patti clean, the Double row's 5 fails the two-digit rule. An empty Double
        // number that still has an amount fails the number check.
        assertEquals("Please Enter 2 Digit Number(From 00 To 99)", save(form));
        type(form, R.id.etDBN0, "");
        assertEquals("Please Enter Number", save(form));

        // the rows pass; now the stand-in refuses: an unverified user, points spent elsewhere, a game closed meanwhile
        type(form, R.id.etDBN0, "05");
        user.put("verified", false);
        assertEquals("You are unverified user.", save(form));
        user.put("verified", true).put("wallet", 10.0);
        assertEquals("Insufficient points in your wallet.", save(form));
        backend.data.getJSONArray("games").getJSONObject(2).put("isPlay", "0");
        assertEquals("Time Over!", save(form));
        assertFalse(user.has("biddings"));
        assertEquals(10.0, user.getDouble("wallet"), 0);
        assertEquals(5.0, user.getDouble("win_amount"), 0);
    }

    @Test
    public void gameListVoiceIsNotPlayedOnceTheScreenIsLeft() throws Exception {
        backend.data.getJSONObject("game").put("voice_url", "uploads/voice/games.mp3");
        // Every clip reports a 1000 ms duration so it can be prepared, and each MediaPlayer
        // created is collected so the test can count them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        List<Throwable> crashes = crashes();
        openHomeWith(0, 0);
        ActivityController<GameListActivity> controller = Robolectric.buildActivity(GameListActivity.class).setup();
        settle();
        GameListActivity list = controller.get();
        View root = list.findViewById(R.id.rlRoot);
        tap(list, R.id.imgVoice);
        // The screen is stopped before its download finishes. When the download then succeeds, the
        // icon returns and no player is created.
        controller.pause().stop();
        endDownload(list, DownloadManager.STATUS_SUCCESSFUL);
        waitForVoiceIcon(root);
        assertEquals(0, players.size());

        // back on the screen, the next tap plays the clip it kept
        controller.restart().start().resume();
        // Back on screen, the tap plays at once without another download. That player is the first
        // one ever created.
        tap(list, R.id.imgVoice);
        assertTrue(players.get(0).isPlaying());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void malformedRepliesAreReported() throws Exception {
        openHomeWith(0, 0);
        // Each reply lacks fields its screen reads, and every screen must show the generic error.
        backend.on("getRateList", call -> new JSONObject().put("rates", new JSONArray().put(new JSONObject().put("game_name", "Kuber Day"))));
        assertTrue(shows(start(RatesActivity.class), "Something went wrong."));
        backend.on("getGameRecords", call -> new JSONObject().put("games", new JSONArray().put(new JSONObject().put("id", "11"))));
        assertTrue(shows(start(OldRecordsActivity.class), "Something went wrong."));
        backend.on("getResultRecords", call -> new JSONObject().put("result", "1"));
        assertTrue(shows(start(RecordResultActivity.class, new Intent(app, RecordResultActivity.class).putExtra("gameid", "11")), "Something went wrong."));
        backend.on("getGameList", call -> new JSONObject().put("voice_url", "").put("games", new JSONArray().put(new JSONObject().put("id", "11"))));
        assertTrue(shows(start(GameListActivity.class), "Something went wrong."));
        backend.on("myBiddings", call -> new JSONObject().put("voice_url", ""));
        assertTrue(shows(start(MyBiddingsActivity.class), "Something went wrong."));
        backend.on("myWins", call -> new JSONObject().put("result", "1"));
        assertTrue(shows(start(MyWinsActivity.class), "Something went wrong."));
        // an empty body, which is no JSON at all
        backend.on("getRateList", call -> "");
        assertTrue(shows(start(RatesActivity.class), "Something went wrong."));
    }

    @Test
    public void ratesListTheGamesRates() throws Exception {
        openHomeWith(0, 0);
        drawer(home, R.id.nav_rates);
        RatesActivity rates = next(RatesActivity.class);
        RecyclerView list = rates.findViewById(R.id.rvRates);
        assertEquals(3, list.getAdapter().getItemCount());
        View night = row(list, 2);
        assertEquals("Kuber Night", text(night, R.id.txtGame));
        // Row 2 shows the night game's four rates as they come from the backend.
        assertEquals("150", text(night, R.id.txtSinglePatti));
        assertEquals("300", text(night, R.id.txtDoublePatti));
        assertEquals("95", text(night, R.id.txtJodi));
        assertEquals("9.5", text(night, R.id.txtSingle));
    }

    @Test
    public void oldRecordsOpenAGamesPastResults() throws Exception {
        openHomeWith(0, 0);
        drawer(home, R.id.nav_oldrecords);
        OldRecordsActivity records = next(OldRecordsActivity.class);
        tap(row(records.findViewById(R.id.rvGameList), 0).findViewById(R.id.rlGame));
        RecordResultActivity results = next(RecordResultActivity.class);
        assertEquals("Kuber Morning", text(results, R.id.txtGameName));
        RecyclerView list = results.findViewById(R.id.rvGameResults);
        assertEquals(3, list.getAdapter().getItemCount());
        // A result reads as the Teen Patti number, the double number and two single digits joined
        // by hyphens, newest first.
        assertEquals("389-02-0-2", text(row(list, 0), R.id.txtResult));
        assertEquals("145-07-0-7", text(row(list, 1), R.id.txtResult));
        assertEquals("04-03-2024", text(row(list, 1), R.id.txtDate));
    }

    @Test
    public void myBiddingsListTheBidsPlaced() throws Exception {
        openHomeWith(100, 0);
        // Row 1's bid of 10 + 5 = 15 comes from a wallet of 100, so My Biddings shows 85 both at
        // the top and on the bid. Its second line is the Double bid 01 for 5.
        WriteAmountActivity form = openForm(1);
        type(form, R.id.etTPN0, "460");
        type(form, R.id.etTPA0, "10");
        type(form, R.id.etDBN0, "01");
        type(form, R.id.etDBA0, "5");
        assertEquals("Successfully Saved Bidding.", save(form));
        assertEquals("7", backend.calls.get(backend.calls.size() - 1).param("statementid"));

        drawer(home, R.id.nav_mybiddings);
        MyBiddingsActivity mine = next(MyBiddingsActivity.class);
        assertEquals("85 Points", text(mine, R.id.txtWalletBalance));
        RecyclerView list = mine.findViewById(R.id.rvMyBiddings);
        assertEquals(1, list.getAdapter().getItemCount());
        View bid = row(list, 0);
        assertEquals("Kuber Day", text(bid, R.id.txtGameName));
        assertEquals("15 Points", text(bid, R.id.txtTotalAmountPaid));
        assertEquals("85 Points", text(bid, R.id.txtAvailableBalance));
        RecyclerView lines = bid.findViewById(R.id.rvBidAmount);
        assertEquals(2, lines.getAdapter().getItemCount());
        View line = row(lines, 1);
        assertEquals("01", text(line, R.id.txtNumber));
        assertEquals("5", text(line, R.id.txtBid));
        assertEquals("Double", text(line, R.id.txtGameType));
    }

    @Test
    public void myWinsListTheBidLinesMatchingTheDeclaredResult() throws Exception {
        openHomeWith(0, 50);
        // The 15 is paid from the win balance, 50 − 15 = 35.
        WriteAmountActivity form = openForm(1);
        type(form, R.id.etTPN0, "118");
        type(form, R.id.etTPA0, "10");
        type(form, R.id.etDBN0, "01");
        type(form, R.id.etDBA0, "5");
        assertEquals("Successfully Saved Bidding.", save(form));
        assertEquals("15", backend.calls.get(backend.calls.size() - 1).param("statementid"));
        assertEquals(35.0, user.getDouble("win_amount"), 0);

        // The declared result matches the Teen Patti bid 118 but not the Double bid 01, so the win
        // holds one line.
        backend.data.getJSONArray("games").getJSONObject(1).getJSONObject("result")
                .put("teenpatti_num", "118").put("double_num", "07");
        drawer(home, R.id.nav_mywins);
        MyWinsActivity wins = next(MyWinsActivity.class);
        RecyclerView list = wins.findViewById(R.id.rvMyWins);
        assertEquals(1, list.getAdapter().getItemCount());
        View win = row(list, 0);
        assertEquals("Kuber Day", text(win, R.id.txtGameName));
        assertEquals("2600.0 Points", text(win, R.id.txtTotalAmountWin));
        RecyclerView lines = win.findViewById(R.id.rvWinAmount);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("118", text(row(lines, 0), R.id.txtNumber));
        assertEquals("2600", text(row(lines, 0), R.id.txtWin));
    }

    @Test
    public void homeShowsResultsAndStoresTheTeenPattiNumbersOnce() throws Exception {
        // No sign-in here. Game 0 shows its newest and previous results, and game 1 has no result
        // yet, shown as "-".
        home = openHome();
        RecyclerView results = home.findViewById(R.id.rvResults);
        assertEquals("389-02-0-2", text(row(results, 0), R.id.txtNewResult));
        assertEquals("145-07-0-7", text(row(results, 0), R.id.txtOldResult));
        assertEquals("-", text(row(results, 1), R.id.txtNewResult));
        // The first Home load asks for numbers with getNumber "1" and stores them, so 389 is known
        // and 123 is not. A second load sends "" because the numbers are already stored.
        DatabaseNumber numbers = new DatabaseNumber(app);
        assertTrue(numbers.isNumberAvailable("389"));
        assertFalse(numbers.isNumberAvailable("123"));
        assertEquals("1", backend.calls.get(backend.calls.size() - 1).param("getNumber"));
        start(HomeActivity.class);
        assertEquals("", backend.calls.get(backend.calls.size() - 1).param("getNumber"));
    }
}

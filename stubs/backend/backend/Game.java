/*
 * Backend stand-in (see Backend): the game area's endpoints: balances, the game list, bids, rates,
 * old records, a user's bids and wins. Games are data.json's "games" (read at each call, so a test
 * may close a game or declare its result); each user's bids are kept on the user as "biddings".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Answers the game area's requests from data.json's "games", read again at each call, and from the
 * bids kept on each user under "biddings". saveBidding checks that the user is verified and that
 * the game's isPlay is "1". It then takes the points from the win and wallet balances as
 * statementid directs, adds a statement row for each balance it draws on, and stores the bid with
 * its lines joined into comma lists. myWins splits those lists again and matches each line against
 * the game's result field for its category. A match is paid points times the rate that rate()
 * picks: for example, category 1 with number "112" has two distinct digits and is paid at
 * doublepatti_rate. myBiddings and myWins list newest first.
 */
class Game {

    /** A bid's or a win's comma lists, one item a line. */
    private static final String[] LINE = {"game_category", "number", "amount", "win_amount"};
    /** The result field each category (1-4) is judged on. */
    private static final String[] SIDES = {"teenpatti_num", "double_num", "dhai_num", "haru_num"};

    static void register(final Backend backend) {
        backend.on("updateAmounts", call -> {
            JSONObject reply = Backend.balances(Backend.result("1"), call.user);
            JSONObject withdraw = backend.data.getJSONObject("withdraw");
            for (String key : new String[]{"withdraw_video", "withdraw_message", "inswtd_video", "inswtd_message"}) {
                reply.put(key, withdraw.getString(key));
            }
            JSONObject wallet = backend.data.getJSONObject("wallet");
            return reply.put("add_video", wallet.getString("add_video")).put("add_message", wallet.getString("add_message"));
        });

        backend.on("getGameList", call -> new JSONObject().put("voice_url", voiceUrl(backend))
                .put("games", games(backend, "id", "game_id", "game_name", "start_time", "end_time", "category", "isPlay")));

        backend.on("getGameRecords", call -> new JSONObject().put("games", games(backend, "id", "game_id", "game_name")));

        backend.on("getRateList", call -> {
            JSONArray rates = games(backend, "id", "game_name");
            JSONArray games = backend.data.getJSONArray("games");
            for (int i = 0; i < rates.length(); i++) {
                JSONObject given = games.getJSONObject(i).getJSONObject("rates");
                for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    rates.getJSONObject(i).put(key, given.getString(key));
                }
            }
            return new JSONObject().put("rates", rates);
        });

        // the game's past results, newest first: today's result once declared, then the stored ones
        backend.on("getResultRecords", call -> {
            JSONArray list = new JSONArray();
            JSONObject game = game(backend, call.param("gameid"));
            if (game != null) {
                JSONObject today = game.getJSONObject("result");
                if (!today.getString("teenpatti_num").isEmpty()) {
                    list.put(new JSONObject(today.toString())
                            .put("result_date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date())));
                }
                JSONArray records = game.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) list.put(new JSONObject(records.getJSONObject(i).toString()));
                for (int i = 0; i < list.length(); i++) {
                    list.getJSONObject(i).put("id", String.valueOf(i + 1)).put("show_result", game.getString("show_result"));
                }
            }
            return new JSONObject().put("gameresults", list);
        });

        // A bid on a game still open: the points come off the balances the request names
        // (statementid 15 = all from win, 7 = all from wallet, else the win and wallet shares).
        backend.on("saveBidding", call -> {
            JSONObject user = call.user;
            JSONObject game = game(backend, call.param("gameid"));
            if (!user.getBoolean("verified")) return Backend.result("-2");
            if (game == null || !game.getString("isPlay").equals("1")) return Backend.result("-1");
            double total = Double.parseDouble(call.param("total_amount"));
            String statement = call.param("statementid");
            double fromWin = statement.equals("15") ? total : statement.equals("7") ? 0
                    : Double.parseDouble(call.param("total_amount_win"));
            double fromWallet = statement.equals("7") ? total : statement.equals("15") ? 0
                    : Double.parseDouble(call.param("total_amount_wallet"));
            JSONArray lines = new JSONArray(call.param("jsonBidding"));
            if (lines.length() == 0 || Math.abs(fromWin + fromWallet - total) > 0.001) return Backend.result("0");
            if (fromWin > user.getDouble("win_amount") || fromWallet > user.getDouble("wallet")) {
                return Backend.result("-4");
            }
            user.put("win_amount", user.getDouble("win_amount") - fromWin);
            user.put("wallet", user.getDouble("wallet") - fromWallet);
            String reason = "Bid on " + game.getString("game_name");
            if (fromWin > 0) backend.addStatement(user, "withdraw", fromWin, reason + " from win", "Success", "null", "");
            if (fromWallet > 0) backend.addStatement(user, "withdraw", fromWallet, reason + " from wallet", "Success", "null", "");

            String[] joined = {"", "", ""};
            for (int i = 0; i < lines.length(); i++) {
                for (int k = 0; k < 3; k++) joined[k] += (i == 0 ? "" : ",") + lines.getJSONObject(i).getString(LINE[k]);
            }
            if (!user.has("biddings")) user.put("biddings", new JSONArray());
            JSONArray biddings = user.getJSONArray("biddings");
            JSONObject bid = pick(game, "game_id", "game_name", "start_time", "end_time")
                    .put("id", String.valueOf(biddings.length() + 1)).put("date", Backend.now())
                    .put("total_amount", Backend.amount(total))
                    .put("available_balance", Backend.amount(user.getDouble("wallet")));
            for (int k = 0; k < 3; k++) bid.put(LINE[k], joined[k]);
            biddings.put(bid);
            return Backend.result("1");
        });

        backend.on("myBiddings", call -> {
            JSONArray mine = new JSONArray();
            JSONArray biddings = call.user.optJSONArray("biddings");
            for (int i = biddings == null ? -1 : biddings.length() - 1; i >= 0; i--) mine.put(biddings.get(i));
            return new JSONObject().put("voice_url", voiceUrl(backend)).put("biddings", mine);
        });

        // Wins: the lines of the user's bids that match their game's declared result, each paid
        // points x the game's rate for its kind of number.
        backend.on("myWins", call -> {
            JSONArray wins = new JSONArray();
            JSONArray biddings = call.user.optJSONArray("biddings");
            for (int i = biddings == null ? -1 : biddings.length() - 1; i >= 0; i--) {
                JSONObject bid = biddings.getJSONObject(i);
                JSONObject game = game(backend, bid.getString("game_id"));
                JSONObject result = game.getJSONObject("result");
                String[] category = bid.getString("game_category").split(",");
                String[] number = bid.getString("number").split(",");
                String[] amount = bid.getString("amount").split(",");
                String[] won = {"", "", "", ""};
                for (int j = 0; j < category.length; j++) {
                    String side = SIDES[Integer.parseInt(category[j]) - 1];
                    if (!number[j].equals(result.getString(side))) continue;
                    double paid = Double.parseDouble(amount[j]) * game.getJSONObject("rates").getDouble(rate(category[j], number[j]));
                    String[] values = {category[j], number[j], amount[j], Backend.amount(paid)};
                    for (int k = 0; k < 4; k++) won[k] += (won[k].isEmpty() ? "" : ",") + values[k];
                }
                if (won[0].isEmpty()) continue;
                JSONObject win = pick(bid, "id", "date", "game_name", "start_time", "end_time");
                for (int k = 0; k < 4; k++) win.put(LINE[k], won[k]);
                wins.put(win);
            }
            return new JSONObject().put("wins", wins);
        });
    }

    /** The rate for a line: a three-digit patti by how many digits differ, a pair (jodi), or one digit. */
    private static String rate(String category, String number) {
        if (category.equals("2")) return "jodi_rate";
        if (!category.equals("1")) return "single_rate";
        long distinct = number.chars().distinct().count();
        return distinct == 3 ? "singlepatti_rate" : distinct == 2 ? "doublepatti_rate" : "teenpatti_rate";
    }

    private static String voiceUrl(Backend backend) throws Exception {
        return backend.data.getJSONObject("game").getString("voice_url");
    }

    private static JSONObject game(Backend backend, String gameId) throws Exception {
        JSONArray games = backend.data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("game_id").equals(gameId)) return games.getJSONObject(i);
        }
        return null;
    }

    /** Every game, each with only the given fields. */
    private static JSONArray games(Backend backend, String... keys) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray games = backend.data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) list.put(pick(games.getJSONObject(i), keys));
        return list;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject picked = new JSONObject();
        for (String key : keys) picked.put(key, from.getString(key));
        return picked;
    }
}

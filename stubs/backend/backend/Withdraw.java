/*
 * Backend stand-in (see Backend): the withdraw area's endpoints. Withdrawals of win points (normal and instant)
 * and of commission points, and the user's payout accounts (bank accounts, type "0"; wallet ids, type "1").
 * A user's accounts are kept in user.accounts. A withdrawal takes its points off the balance the request names
 * (statementid "4": commission, else win), is kept as a statement row (marked with that balance and the time), and
 * starts that balance's cooldown: the withdraw_time hours that the screens' data reports.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Withdraw {

    static void register(final Backend backend) throws Exception {
        final JSONObject data = backend.data.getJSONObject("withdraw");
        final JSONObject instant = data.getJSONObject("instant");

        backend.on("getWithdrawData", call -> {
            JSONObject reply = copy(data, Backend.result("1"), "voice_url_win", "voice_url_com", "withdraw_text",
                    "withdraw_time", "win_min_available", "commission_min", "withdraw_limit", "pay_type");
            reply.put("user_withdraw_limit", call.user.optString("user_withdraw_limit", "0"));
            JSONObject wallet = chosen(call.user, "1");
            reply.put("paytm_id", wallet.optString("id")).put("paytm_walletid", wallet.optString("walletid"));
            return bank(reply, call.user);
        });

        backend.on("getInstantData", call -> bank(copy(instant, Backend.result("1"), "isActive", "voice_url_win",
                "min_amount", "max_amount", "win_min_available", "withdraw_time", "withdraw_text"), call.user));

        backend.on("myAccountsAction", call -> {
            JSONArray accounts = accounts(call.user);
            String type = call.param("type");
            if (call.param("status").equals("get")) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < accounts.length(); i++) {
                    if (accounts.getJSONObject(i).getString("type").equals(type)) list.put(accounts.getJSONObject(i));
                }
                return Backend.result("1").put("accounts", list);
            }
            String walletid = call.param("walletid");
            if (!call.param("status").equals("add") || walletid.length() != 10 || find(accounts, "walletid", walletid) != null) {
                return Backend.result("0");
            }
            add(call.user, type, "", "", "", walletid);
            return Backend.result("1");
        });

        backend.on("verifyBankDetail", call -> {
            String number = call.param("acc_number");
            String ifsc = call.param("ifsc_code").toUpperCase();
            if (!number.matches("\\d{9,18}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return Backend.result("0");
            if (find(accounts(call.user), "acc_number", number) != null) return Backend.result("-2");
            if (call.user.getDouble("win_amount") < data.getDouble("verify_charge")) {
                return Backend.result("-3").put("verify_charge", data.getString("verify_charge"));
            }
            // the bank's answer names the holder: here, the user's own name
            add(call.user, "0", call.user.getString("name"), number, ifsc, "");
            return Backend.result("1");
        });

        backend.on("saveWithdrawalMoneyRequest", call -> withdraw(backend, call, data, "Win Withdrawal"));
        backend.on("saveWithdrawalMoneyRequestInst", call -> withdraw(backend, call, instant, "Instant Withdrawal"));
        backend.on("saveWithdrawalMoneyRequestComm", call -> withdraw(backend, call, data, "Commission Withdrawal"));
        backend.on("saveWithdrawalMoneyRequestCommNew", call -> withdraw(backend, call, data, "Commission Withdrawal"));
    }

    /**
     * A withdrawal request: "-4" within the cooldown, the instant limits "-5".."-8", "0" for an amount or payout
     * that the limits, the balance or the user's accounts refuse, else "1".
     */
    private static JSONObject withdraw(Backend backend, Backend.Call call, JSONObject limits, String reason) throws Exception {
        JSONObject user = call.user;
        JSONObject data = backend.data.getJSONObject("withdraw");
        boolean inst = limits.has("isActive");
        boolean com = call.param("statementid").equals("4");
        String balance = com ? "commission" : "win_amount";
        JSONArray statements = user.getJSONArray("statements");
        for (int i = 0; i < statements.length(); i++) {
            JSONObject row = statements.getJSONObject(i);
            if (row.optString("withdraw").equals(balance)
                    && System.currentTimeMillis() - row.getLong("at") < limits.getLong("withdraw_time") * 3600000) {
                return Backend.result("-4");
            }
        }
        double amount;
        try {
            amount = Double.parseDouble(call.param("amount"));
        } catch (NumberFormatException e) {
            return Backend.result("0");
        }
        if (inst) {
            if (!limits.getString("isActive").equals("1")) return Backend.result("-5");
            if (amount < limits.getDouble("min_amount")) return Backend.result("-6");
            if (amount > limits.getDouble("max_amount")) return Backend.result("-7");
            if (user.getString("email").isEmpty() || user.getString("address").isEmpty()) return Backend.result("-8");
        }
        double cap = user.optDouble("user_withdraw_limit", 0) > 0 ? user.getDouble("user_withdraw_limit") : data.getDouble("withdraw_limit");
        if (amount <= 0 || amount > user.getDouble(balance) - (com ? 0 : limits.getDouble("win_min_available"))
                || (!inst && amount > cap) || (com && amount < data.getDouble("commission_min"))) {
            return Backend.result("0");
        }

        // the payout: instant pays to a bank account, the others by the method picked (Comm New names none)
        String type = inst ? "9" : call.param("payment_type");
        String method = inst ? "Bank" : "", to = "";
        if (!inst && !type.isEmpty()) {
            JSONObject pay = find(data.getJSONArray("pay_type"), "id", type);
            if (pay == null || amount < pay.getDouble("limit_amount")) return Backend.result("0");
            method = pay.getString("payment_type");
        }
        if (type.equals("6") || type.equals("9")) {
            String kind = type.equals("6") ? "1" : "0";
            JSONObject account = find(accounts(user), "id", call.param("accountid"));
            if (account == null || !account.getString("type").equals(kind)) return Backend.result("0");
            to = account.getString(kind.equals("0") ? "acc_number" : "walletid");
            user.put("chosen" + kind, account.getString("id"));
        } else if (!type.isEmpty()) {
            to = call.param("walletid");
            if (to.length() != 10) return Backend.result("0");
        }
        user.put(balance, user.getDouble(balance) - amount);
        backend.addStatement(user, "withdraw", amount, reason, "Pending", method, to)
                .put("withdraw", balance).put("at", System.currentTimeMillis());
        return Backend.result("1");
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String key : keys) to.put(key, from.get(key));
        return to;
    }

    /** The bank account a withdrawal screen shows: acc_* fields, "" when the user has none. */
    private static JSONObject bank(JSONObject reply, JSONObject user) throws Exception {
        JSONObject account = chosen(user, "0");
        return reply.put("acc_id", account.optString("id")).put("acc_holder_name", account.optString("acc_holder_name"))
                .put("acc_number", account.optString("acc_number")).put("ifsc_code", account.optString("ifsc_code"));
    }

    /** The account of the type last used in a withdrawal, else the last added, else an empty object. */
    private static JSONObject chosen(JSONObject user, String type) throws Exception {
        JSONArray accounts = accounts(user);
        JSONObject found = new JSONObject();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!account.getString("type").equals(type)) continue;
            found = account;
            if (account.getString("id").equals(user.optString("chosen" + type))) break;
        }
        return found;
    }

    private static JSONArray accounts(JSONObject user) throws Exception {
        if (!user.has("accounts")) user.put("accounts", new JSONArray());
        return user.getJSONArray("accounts");
    }

    private static void add(JSONObject user, String type, String holder, String number, String ifsc, String walletid) throws Exception {
        JSONArray accounts = accounts(user);
        accounts.put(new JSONObject().put("id", String.valueOf(accounts.length() + 1)).put("type", type)
                .put("acc_holder_name", holder).put("acc_number", number).put("ifsc_code", ifsc).put("walletid", walletid));
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }
}

/*
 * Backend stand-in (see Backend): the wallet area's endpoints. Every add-points attempt is a request
 * kept on the user ("add_requests") and, once its outcome is known, a statement row. Manual and UTR
 * requests (and reported QR payments) wait for the admin and start the wallet_time cooldown. No
 * payment service stands behind the gateways, so their checks always find the order unpaid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

class Wallet {

    static void register(final Backend backend) throws Exception {
        final JSONObject data = backend.data.getJSONObject("wallet");
        final int minutes = Integer.parseInt(data.getString("wallet_time"));

        backend.on("getWalletData", call -> Backend.result("1").put("voice_url", data.getString("voice_url"))
                .put("wallet_time", data.getString("wallet_time")).put("pay_type", data.getJSONArray("pay_type")));

        // a manual request (a method's id and the payer's wallet id) or, from the UTR screen, a UTR number
        backend.on("saveAddMoneyRequest", call -> {
            JSONObject user = call.user;
            String type = call.param("payment_type"), utr = call.param("utr_number");
            if (!user.getBoolean("verified")) return Backend.result("-2");
            if (waiting(user, minutes)) return Backend.result("-4").put("wallet_time", String.valueOf(minutes));
            for (JSONObject other : backend.users.values()) {
                for (int i = 0; !utr.isEmpty() && i < requests(other).length(); i++) {
                    if (utr.equals(requests(other).getJSONObject(i).optString("utr_number"))) return Backend.result("-1");
                }
            }
            if (Integer.parseInt(call.param("amount")) <= 0 || !type.equals("utr") && method(data, type) == null) {
                return Backend.result("0");
            }
            JSONObject request = request(user, type.equals("utr") ? "utr" : "request", call);
            close(backend, data, user, request, "pending");
            return Backend.result("1");
        });

        backend.on("getParamsUpi", call -> {
            JSONObject request = request(call.user, "upi" + call.param("add_type"), call);
            JSONObject upi = new JSONObject(data.getJSONObject("upi").toString());
            return Backend.result("1").put("reqid", request.getString("id")).put("payee_type", upi.remove("payee_type"))
                    .put("params", upi.put("tr", "KT" + request.getString("id")).put("am", call.param("amount")));
        });
        // what the UPI app answered: 1 paid (checked by addInWalletByUpi), 4 failed, 5 submitted
        backend.on("updateUpiRequest", call -> {
            JSONObject request = find(call.user, call.param("reqid"), call);
            if (request != null && !call.param("status").equals("1")) {
                close(backend, data, call.user, request, call.param("status").equals("4") ? "failed" : "pending");
            }
            return Backend.result(request == null ? "0" : "1");
        });
        backend.on("addInWalletByUpi", call -> {
            JSONObject request = find(call.user, call.param("reqid"), call);
            if (request != null) close(backend, data, call.user, request, "unpaid");
            return Backend.result("0");
        });
        backend.on("updateUpiRequestNew", call -> {
            JSONObject request = find(call.user, call.param("reqid"), call);
            if (request == null) return Backend.result("0");
            boolean failed = call.param("status").equals("4");
            close(backend, data, call.user, request, failed ? "failed" : "pending");
            return Backend.result(failed ? "0" : "1");
        });
        backend.on("updateUpiRequestQr", call -> {
            boolean failed = call.param("status").equals("4");
            if (!failed && waiting(call.user, minutes)) return Backend.result("-4");
            close(backend, data, call.user, request(call.user, "qr", call), failed ? "failed" : "pending");
            return Backend.result(failed ? "0" : "1");
        });

        backend.on("getParamsPayg", call -> Backend.result("1").put("params", data.getJSONObject("payg")));
        backend.on("addInWalletByPayg", call -> {
            close(backend, data, call.user, request(call.user, "payg", call), "unpaid");
            return Backend.result("-4");
        });

        // the gateways: an order with a payment link, then a check that finds it unpaid
        for (final String gateway : new String[]{"Upigateway", "Paycoon", "Paydeer"}) {
            final String idName = gateway.toLowerCase() + "id";
            backend.on("getParamsData" + gateway, call -> {
                JSONObject request = request(call.user, gateway.toLowerCase(), call);
                String link = data.getJSONObject("links").getString(gateway.toLowerCase()) + (gateway.equals("Upigateway")
                        ? request.getString("id") : "&tr=KT" + request.getString("id") + "&am=" + call.param("amount") + ".00");
                return Backend.result("1").put("params", new JSONObject().put(idName, request.getString("id")).put("link", link));
            });
            backend.on("verifyPaymentFrom" + gateway, call -> {
                JSONObject request = find(call.user, call.param(idName), call);
                if (request == null) return Backend.result("0");
                close(backend, data, call.user, request, "unpaid");
                return Backend.result("-4");
            });
        }
    }

    static JSONArray requests(JSONObject user) throws Exception {
        if (!user.has("add_requests")) user.put("add_requests", new JSONArray());
        return user.getJSONArray("add_requests");
    }

    /** A new request of the user's by this route, with the params the app sent. */
    static JSONObject request(JSONObject user, String route, Backend.Call call) throws Exception {
        JSONArray all = requests(user);
        JSONObject request = new JSONObject().put("id", user.getString("id") + "-" + (all.length() + 1))
                .put("route", route).put("status", "created");
        all.put(request);
        return report(request, call);
    }

    /** The user's request of this id, with what the app now reports on it, or null. */
    static JSONObject find(JSONObject user, String id, Backend.Call call) throws Exception {
        for (int i = 0; i < requests(user).length(); i++) {
            if (requests(user).getJSONObject(i).getString("id").equals(id)) return report(requests(user).getJSONObject(i), call);
        }
        return null;
    }

    static JSONObject report(JSONObject request, Backend.Call call) throws Exception {
        for (String name : call.params.keySet()) {
            if (!Arrays.asList("userid", "device", "appid", "status").contains(name)) request.put(name, call.params.get(name));
        }
        return request;
    }

    static JSONObject method(JSONObject data, String id) throws Exception {
        JSONArray methods = data.getJSONArray("pay_type");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("id").equals(id)) return methods.getJSONObject(i);
        }
        return null;
    }

    /** True while the user's last pending request is younger than the cooldown. */
    static boolean waiting(JSONObject user, int minutes) throws Exception {
        return System.currentTimeMillis() - user.optLong("last_request_at") < minutes * 60000L;
    }

    /** Settles a request once: pending (awaits the admin, starts the cooldown), failed or unpaid; with its statement row. */
    static void close(Backend backend, JSONObject data, JSONObject user, JSONObject request, String status) throws Exception {
        if (!request.getString("status").equals("created")) return;
        request.put("status", status);
        boolean pending = status.equals("pending");
        if (pending && Arrays.asList("request", "utr", "qr").contains(request.getString("route"))) {
            user.put("last_request_at", System.currentTimeMillis());
        }
        JSONObject method = method(data, request.optString("payment_type"));
        String amount = request.optString("amount", "0");
        backend.addStatement(user, pending ? "add" : "reject", amount.isEmpty() ? 0 : Double.parseDouble(amount),
                "Add points (" + request.getString("route") + ")", pending ? "Pending" : status.equals("failed") ? "Failed" : "Unpaid",
                method == null ? request.getString("route").toUpperCase() : method.getString("payment_type"),
                request.optString("walletid", request.optString("utr_number")));
    }
}

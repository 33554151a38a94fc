/* Backend stand-in (see Backend): registration, OTP, login, logout, forgotten password, profile. */
package backend;

import org.json.JSONObject;

class Account {

    static void register(final Backend backend) {
        backend.onOpen("registerUser", call -> {
            switch (call.param("status")) {
                case "register": {
                    String mobile = call.param("mobile_no");
                    JSONObject user = backend.userByMobile(mobile);
                    if (user != null && user.getBoolean("verified")) {
                        return Backend.result("-1");
                    }
                    if (user == null) {
                        backend.addUser(call.param("name"), mobile, call.param("password"), call.param("referal_code"));
                    } else {
                        user.put("name", call.param("name")).put("password", call.param("password"))
                                .put("referred_by", call.param("referal_code"));
                    }
                    backend.sendOtp(mobile);
                    return Backend.result("1");
                }
                case "verifyOTP": {
                    String mobile = call.param("mobile_no");
                    JSONObject user = backend.userByMobile(mobile);
                    if (user == null || !call.param("otp").equals(backend.otps.get(mobile))) {
                        return Backend.result("-1");
                    }
                    backend.otps.remove(mobile);
                    user.put("verified", true).put("verify_by", "1");
                    return signIn(backend, user);
                }
                case "login": {
                    JSONObject user = backend.userByMobile(call.param("mobile_no"));
                    if (user == null || !user.getBoolean("verified")
                            || !user.getString("password").equals(call.param("password"))) {
                        return Backend.result("-1");
                    }
                    return signIn(backend, user);
                }
                case "logout":
                    if (call.user != null) {
                        call.user.put("deviceid", "");
                    }
                    return Backend.result("1");
                default:
                    return Backend.result("0");
            }
        });

        backend.onOpen("forgotPassword", call -> {
            String mobile = call.param("mobile_no");
            JSONObject user = backend.userByMobile(mobile);
            if (user == null || !user.getBoolean("verified")) {
                return Backend.result("-1");
            }
            if (call.param("status").equals("verify_mobile")) {
                backend.sendOtp(mobile);
                return Backend.result("1");
            }
            if (call.param("status").equals("verify_otp")) {
                if (!call.param("otp").equals(backend.otps.get(mobile))) {
                    return Backend.result("-1");
                }
                backend.otps.remove(mobile);
                String password = String.format("%06d", backend.random.nextInt(1000000));
                user.put("password", password);
                System.out.println("[backend] new password for " + mobile + ": " + password);
                return Backend.result("1");
            }
            return Backend.result("0");
        });

        backend.on("getUserData", call -> {
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"id", "name", "mobile_no", "email", "address", "password", "ownreferal"}) {
                profile.put(key, call.user.getString(key));
            }
            return Backend.result("1").put("voice_url", backend.data.getJSONObject("texts").getString("voice_url"))
                    .put("user", profile);
        });

        backend.on("editProfile", call -> {
            if (call.param("status").equals("profile")) {
                call.user.put("name", call.param("name")).put("email", call.param("email"))
                        .put("address", call.param("address"));
                return Backend.result("1");
            }
            if (call.param("status").equals("password")) {
                if (!call.user.getString("password").equals(call.param("currentpassword"))) {
                    return Backend.result("0");
                }
                call.user.put("password", call.param("newpassword"));
                return Backend.result("1");
            }
            return Backend.result("2");
        });
    }

    /** The reply of a successful OTP check or login: a new session for the user. */
    static JSONObject signIn(Backend backend, JSONObject user) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "name", "mobile_no", "new_user", "verify_by", "ownreferal"}) {
            data.put(key, user.getString(key));
        }
        data.put("deviceid", backend.newDevice(user));
        return Backend.result("1").put("data", data);
    }
}

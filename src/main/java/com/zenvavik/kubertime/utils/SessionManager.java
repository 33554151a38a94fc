/*
 * Keeps the logged-in user's profile, balances, request times and a notification setting in the
 * app's private shared preferences, and ends the session. Setters write through one shared editor
 * and commit at once, while getUserDetails reads every key back with a default when it is absent.
 * logoutUser posts a logout status through VolleyApi, which adds the stored id and device id
 * itself. Only a reply whose result field is "1" wipes the preferences and restarts at the splash
 * screen.
 */
package com.zenvavik.kubertime.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenvavik.kubertime.activity.SplashActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by every setter and by logoutUser; each setter
     * commits right after its puts, so no edit is left pending between calls.
     */
    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManager(Context context){
        this.context = context;
        pref = context.getSharedPreferences("kuber_time_SharedPref",PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();
    }

    public boolean isLoggedIn(){
        // True only after setUserDetails has run and before a successful logout clears the file.
        return pref.getBoolean("IsLoggedIn", false);
    }

    public void setUserDetails(String id, String name, String mobile, String usertype, String userverify, String ownrefral, String deviceid){
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("id", id);
        editor.putString("name", name);
        editor.putString("mobile", mobile);
        editor.putString("usertype", usertype);
        editor.putString("userverify", userverify);
        editor.putString("ownreferal", ownrefral);
        editor.putString("device_id", deviceid);
        // commit writes synchronously, so a read right after this call already sees the new
        // values.
        editor.commit();
    }

    public void updateUserDetails(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public void updateUserAmount(String wallet, String commision, String win){
        editor.putString("wallet", wallet);
        editor.putString("commission", commision);
        editor.putString("win",win);
        editor.commit();
    }

    public void updateRequestWalletTime(String request_time){
        editor.putString("time_wallet_request", request_time);
        editor.commit();
    }

    public void updateRequestWithdrawTime(String request_time){
        editor.putString("time_withdraw_request", request_time);
        editor.commit();
    }

    public void updateRequestComWithdrawTime(String request_time){
        editor.putString("time_withdraw_com_request", request_time);
        editor.commit();
    }

    public void updateRequestUpiTime(String request_time){
        editor.putString("time_upi_request", request_time);
        editor.commit();
    }

    public void updateSettingNotif(boolean settting_notif){
        editor.putBoolean("setting_notif", settting_notif);
        editor.commit();
    }

    public boolean getSettingNotif(){
        // Defaults to true, so notifications count as on until turned off, and again after logout
        // clears the file.
        return pref.getBoolean("setting_notif", true);
    }


    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user;
        user = new HashMap<>();
        // Missing values fall back to "-1" for the id, "0" for the three amounts and an empty
        // string for the rest; VolleyApi sends the id and device_id from here with every request.
        user.put("id",pref.getString("id", "-1"));
        user.put("name",pref.getString("name", ""));
        user.put("mobile",pref.getString("mobile",""));
        user.put("usertype",pref.getString("usertype", ""));
        user.put("userverify",pref.getString("userverify", ""));
        user.put("ownreferal",pref.getString("ownreferal", ""));
        user.put("wallet",pref.getString("wallet", "0"));
        user.put("commission",pref.getString("commission", "0"));
        user.put("win",pref.getString("win", "0"));
        user.put("time_wallet_request",pref.getString("time_wallet_request", ""));
        user.put("time_withdraw_request",pref.getString("time_withdraw_request", ""));
        user.put("time_withdraw_com_request",pref.getString("time_withdraw_com_request", ""));
        user.put("time_upi_request",pref.getString("time_upi_request", ""));
        user.put("device_id", pref.getString("device_id",""));
        return user;
    }

    public void logoutUser() {
        final DisplayMessage displayMessage = new DisplayMessage();
        // Each callback below dismisses this dialog.
        final ProgressDialog progressDialog = CustomProgressDialog.getProgressDialog(context);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("status","logout");

        // VolleyApi adds appid, userid and device to this map, so the logout request carries the
        // stored id and device id.
        new VolleyApi(context, "https://backend.example/appuser5/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String res = jsonObject.getString("result");
                    if (res.equals("1")) {

                        // clear removes every key, the notification setting included, before the
                        // splash screen is launched.
                        editor.clear();
                        editor.commit();
                        Intent i = new Intent(context, SplashActivity.class);
                        // NEW_TASK lets the activity start from a context that need not be an
                        // Activity, and CLEAR_TASK drops the existing back stack so earlier
                        // screens cannot be returned to.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);

                    } else {
                        displayMessage.displayToastLong(context, "Something went wrong.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Something went wrong.");
                }
                // Reached after either branch and after a parse failure, so the dialog closes on
                // every Success.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String result) {
                progressDialog.dismiss();
                // result is the message VolleyApi picked for the failure.
                displayMessage.displayToastLong(context, result);
            }
        }).getResponse();
    }
}

/*
 * Asks the getSplashData endpoint, with no parameters, where to go. Only a reply with "result" "1"
 * and "open_screen" "blog" opens BlogActivity. Any other reply, a parse failure or a network error
 * opens Home with "from"="splash". Each route finishes this screen before starting the next one.
 */
package com.zenvavik.kubertime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The launcher screen, also started again after a logout. It asks the server which screen opens
 * first: the blog list, or Home (with "from"="splash", so Home shows its one-time popup).
 */
public class SplashActivity extends BaseActivity {

    Context context;
    DisplayMessage displayMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        displayMessage = new DisplayMessage();

        // Runs once per creation. No progress dialog is shown while waiting.
        getSplashData();
    }

    private void getSplashData() {
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://app-server.example/appuser5/getSplashData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both conditions must hold. For example, "result" "1" with "open_screen"
                    // "home" falls through to openHome.
                    if (jsonObject.getString("result").equals("1") && jsonObject.getString("open_screen").equals("blog")) {
                        openScreen(new Intent(context, BlogActivity.class));
                        // Returning here stops openHome below from also starting Home.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openHome();
            }

            @Override
            public void Error(String error) {
                // The error is shown as a toast, then Home opens anyway.
                displayMessage.displayToastLong(context, error);
                openHome();
            }
        }).getResponse();
    }

    private void openHome() {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("from", "splash");
        openScreen(intent);
    }

    private void openScreen(Intent intent) {
        // The splash screen is finished first, so Back from the next screen does not return to it.
        finish();
        startActivity(intent);
    }
}

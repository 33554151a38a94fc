/*
 * Starts the splash screen, reads the class name from the intent it launched, and builds that
 * screen by reflection with the same intent. It then walks the screen's view tree depth-first to
 * print its text. The popup data is printed only if the latest dialog is still up.
 */
package com.zenvavik.kubertime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavik.kubertime.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches SplashActivity against the backend stand-in, follows it
 * to the screen it opens and prints what that screen shows. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        start(SplashActivity.class);
        Intent intent = nextIntent();
        // The target comes from the splash's own intent, so the run follows whichever screen the
        // splash chooses rather than a fixed class.
        String screen = intent.getComponent().getClassName();
        Activity shown = start(classOf(screen), intent);
        // Keeps only the simple class name: when the name has no dot, lastIndexOf gives -1 and the
        // +1 keeps the whole name. The cast requires the shown screen to be an AppCompatActivity
        // with a support action bar.
        System.out.println("== " + screen.substring(screen.lastIndexOf('.') + 1) + ": "
                + ((AppCompatActivity) shown).getSupportActionBar().getTitle());
        print(shown.findViewById(android.R.id.content), "");
        // getLatestDialog is null when no dialog was ever made, and a dialog that was made may
        // already be dismissed, hence both checks.
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup shown: " + backend.data.optJSONArray("popup"));
        }
    }

    @SuppressWarnings("unchecked")
    private Class<Activity> classOf(String name) {
        try {
            // The cast to Class<Activity> is unchecked here, which is what the SuppressWarnings
            // covers.
            return (Class<Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception keeps run() free of a throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with its whole subtree.
     * The indent is passed on unchanged, so every line prints at the caller's indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

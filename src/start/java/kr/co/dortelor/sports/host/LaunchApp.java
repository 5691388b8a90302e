/*
 * Drives one launch of the app under Robolectric and prints its state. The push server answers the
 * version check, MainActivity starts the splash screen, and the main looper runs until the check's
 * reply lands in the preferences. Then the splash's state, the loaded page, the user agent, the
 * stored versions and the visible view tree are written to standard output.
 */
package kr.co.dortelor.sports.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kr.co.dortelor.sports.MainActivity;
import kr.co.dortelor.sports.SplashActivity;

import pushserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on the Robolectric host: launches MainActivity as the launcher does, with the push
 * server's stand-in answering, lets the splash run and close, and prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        PushServer pushServer = new PushServer(80, 443);
        // The server will report 1.1 as the latest version for sports, as the JsonPostTask test
        // shows for its verCheck.
        pushServer.latest.put("sports", "1.1");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity opens the splash itself; Robolectric only records that intent, so it is
        // taken from the started list and built here.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Moves the main looper's clock one second ahead so that any work the splash has posted
        // with a delay up to that point runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SharedPreferences prefs = app.getSharedPreferences("pref", 0);
        // The version check posts in the background: wait up to five seconds for its reply.
        for (int i = 0; i < 500 && !prefs.contains("updateVerYN"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        System.out.println("splash closed: " + splash.isFinishing());
        System.out.println("page: " + shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        System.out.println("user agent: " + MainActivity.mainWebView.getSettings().getUserAgentString());
        System.out.println("version: " + prefs.getString("currentVer", "") + ", latest "
                + prefs.getString("updateVer", "") + ", update " + prefs.getString("updateVerYN", ""));
        print(main.getWindow().getDecorView(), "");
        pushServer.stop();
    }

    /**
     * Prints one line per visible view, indented two spaces per level; an invisible or gone view
     * is skipped along with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id carry View.NO_ID, which is negative, so a resource name is looked up
        // only for positive ids.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Shows a splash screen that prepares stored preferences, then either stops on a network error
 * dialog or starts two background posts and closes itself after one second. onCreate normalizes
 * the push flag and records the installed version in the "pref" store, then branches on two checks
 * from p. In the posting branch, a version-check post stores the server reply and compares it with
 * the recorded version, while renewToken sends a token registration when push is on. Both paths
 * share tokenParams, prefs and editor, and renewToken reassigns the last two.
 */
package kr.co.dortelor.sports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import c.c.a.a.d.n.p;

import app.dialog.request.JsonPostTask;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {

    public String serverUrl;
    /**
     * Filled by both requests. The verCheck post sends a copy with slots 2 to 6 still null,
     * because renewToken fills them only afterwards.
     */
    public String[] tokenParams = new String[7];
    public boolean networkErrorShown = false;
    public AlertDialog.Builder dialogBuilder;
    public SharedPreferences prefs;

   public SharedPreferences.Editor editor = null;

    public SplashActivity() {
        super();
    }


    /**
     * Returns the manifest versionName of the given context's own package, or null when the
     * package manager cannot find it.
     */
    public static   String getAppVersion(Context ctx) {
        try {
            PackageInfo i = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return i.versionName;
        } catch(PackageManager.NameNotFoundException e) { }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public void renewToken() {
        tokenParams[0] = "tokenRegister";
        tokenParams[1] = "sports";
        prefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        editor = prefs.edit();
        // A missing regId is sent as an empty string; slot 5 holds the SDK level as decimal text,
        // such as "30" on API 30.
        tokenParams[2] = prefs.getString("regId", "");
        tokenParams[3] = getApplicationContext().getPackageName();
        tokenParams[4] = getAppVersion(getApplicationContext());
        tokenParams[5] = Integer.toString(android.os.Build.VERSION.SDK_INT);
        tokenParams[6] = "Android";

        // Posts in the background without waiting. Errors are logged and not retried.
        AsyncTask<String,Integer,String> task= new JsonPostTask("https://push.news.example/renew_android_token.html", tokenParams);
        task.execute();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash); // UI 세팅
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorBiz));
        }


        prefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        // An unset or "Y" flag becomes "Y" and any other stored value, such as "n", becomes "N",
        // so the later push check only ever sees those two values.
        if(prefs.getString("pushYN", "").equals("") || prefs.getString("pushYN", "").equals("Y")) {
            editor.putString("pushYN", "Y");
        } else {
            editor.putString("pushYN", "N");
        }
        editor.apply();
        // Stored so that the version-check reply can be compared against the installed version
        // once it arrives.
        editor.putString("currentVer",getAppVersion(getApplicationContext()));
        editor.apply();

        // Built here but shown only when the checks below fail; its button moves the task back,
        // finishes and kills the process, so the app exits instead of staying on the splash.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("종료",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SplashActivity.this.moveTaskToBack(true);
                                SplashActivity.this.finish();
                                android.os.Process.killProcess(android.os.Process.myPid() );

                            }
                        });


        // The dialog branch starts no posts and no timer, so the splash stays up until the dialog
        // button ends the process.
        if (!p.e(getApplicationContext()) && !p.b(getApplicationContext()) && !networkErrorShown) {
            networkErrorShown = true;
            dialogBuilder.show();
        } else {
            serverUrl = "https://push.news.example/renew_android_token.html";
            tokenParams[0] = "verCheck";
            tokenParams[1] = "sports";
            // Posts a copy of the slots, which renewToken overwrites below while this post runs.
            AsyncTask<String, Integer, String> task = new JsonPostTask(
                    serverUrl, tokenParams.clone()) {
                // Runs on the UI thread once the post returns, so the version comparison sees the
                // server's reply. A failed post gives a null reply.
                @Override
                public void onPostExecute(String result) {
                    // Uses whatever editor the field holds when the reply arrives, which is the
                    // one renewToken created if it ran; both edit the same "pref" store. A null
                    // reply never equals the stored version, so it records "Y".
                    editor.putString("updateVer", result);
                    if (!prefs.getString("currentVer", "").equals(result)) {
                        editor.putString("updateVerYN", "Y");
                    } else {
                        editor.putString("updateVerYN", "N");
                    }
                    editor.apply();
                }
            };
            task.execute();
            // apply updates the in-memory values at once, so this read already sees the flag
            // normalized above.
            if (prefs.getString("pushYN", "").equals("") || prefs.getString("pushYN", "").equals("Y")) {
                renewToken();
            }


            // Created on the UI thread, so the message is handled there; it closes the splash
            // after 1000 ms with a fade, whether or not either post has finished.
            Handler hd = new Handler() {
                public void handleMessage(Message msg) {
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            };
            hd.sendEmptyMessageDelayed(0, 1000);

        }
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}

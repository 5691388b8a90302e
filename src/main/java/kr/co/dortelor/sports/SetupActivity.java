/*
 * Runs the settings screen for login state, cookie and cache clearing, breaking-news push and
 * popup options, and the store update link. A tap goes to clickListener, which fills the shared
 * pending fields (title, message, toast text, pendingAction and the new push value) and opens the
 * confirm dialog. ONCLICK_DIALOG then reads those same fields: it performs the pending action on
 * confirm, or puts the checkbox back on cancel. Push choices live in the "pref" preferences as
 * pushYN and pushPopYN, and applyPushSetting keeps the two flags consistent while
 * registerPushToken and unregisterPushToken send the token to the push server.
 */
package kr.co.dortelor.sports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.c.a.a.d.n.p;

import app.dialog.request.HtmlDialog;
import app.dialog.request.JsonPostTask;

@SuppressLint("NewApi")
public class SetupActivity extends Activity {
    public Button updateButton;
    public Button backButton;
    public LinearLayout myInfoLayout, cacheLayout, cookieLayout;
    public Button cookieButton, cacheButton;
    public TextView pushSetText, pushPopText;
    public TextView currentVersionText, updateVersionText;
    /**
     * Static so that setLoginText, which is static, can reach it; it is assigned in onCreate, so
     * setLoginText needs onCreate to have run past its early return first.
     */
    public static TextView loginText;
    public SharedPreferences prefs;
    /**
     * Replaced with a fresh prefs.edit() by most methods before they write, so no method depends
     * on edits left pending here by another.
     */
    public SharedPreferences.Editor prefsEditor = null;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Shared by registerPushToken and unregisterPushToken and sent in this slot order: action
     * name, "sports", regId, package name, app version, SDK level, "Android".
     */
    public String[] requestParams = new String[7];
    public CheckBox pushSetCheck, pushPopCheck;
    public HtmlDialog.HtmlDialogFragment confirmDialog;

    /**
     * The value that confirming would store for pushYN, the opposite of the stored one;
     * ONCLICK_DIALOG's cancel branch also reads it to put the checkbox back.
     */
    public String pushSetValue;
    public String pushPopValue;
    public String dialogTitle;
    public String dialogMessage;
    public String toastMessage;
    /**
     * Set by clickListener before each dialog opens, and used as the switch key in ONCLICK_DIALOG,
     * so the two must use the same strings.
     */
    public String pendingAction;
    /**
     * Lets the error dialog appear once per activity instance; after that, the checks that would
     * show it fall through and go ahead.
     */
    public boolean networkErrorShown = false;

    public View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.myInfoLayer:
                    intent = new Intent(getApplicationContext(), LogInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.cookieLayer:
                case R.id.cookieBtn:
                    dialogTitle = "<font color='#000000'>쿠키삭제</font>";
                    dialogMessage = "브라우저에 저장된 사용자 정보와 입력했던 텍스트 정보가 삭제됩니다.<br/>삭제하시겠습니까?";
                    pendingAction = "cookie";
                    toastMessage = "쿠키가 삭제되었습니다";
                    showConfirmDialog(dialogTitle,dialogMessage);
                    break;
                case R.id.cacheLayer:
                case R.id.cacheBtn:
                    dialogTitle = "<font color='#000000'>캐쉬삭제</font>";
                    dialogMessage = "저장된 콘텐츠와 데이터를 삭제해 용량을 확보합니다.<br/>삭제하시겠습니까?";
                    pendingAction = "cache";
                    toastMessage = "캐쉬가 삭제되었습니다";
                    showConfirmDialog(dialogTitle,dialogMessage);
                    break;
                case R.id.pushSetText:
                case R.id.pushSetChk:

                    // When both p.e and p.b return false, the first time shows the error dialog
                    // and stops here; on later taps it carries on to the confirmation.
                    if (!p.e(getApplicationContext())
                    &&
                     !p.b(getApplicationContext())) {
                        if(!networkErrorShown){
                            networkErrorShown = true;
                            dialogBuilder.show();
                            return;
                        }
                    }

                    dialogTitle = "<font color='#000000'>뉴스 속보 알림</font>";
                    // A click on the CheckBox itself has already toggled it, while a click on the
                    // label has not, so the two are kept apart for the cancel branch.
                    pendingAction = (v.getId() == R.id.pushSetText)?"pushSetText":"push";
                    // The dialog offers the opposite of the stored value: "Y" leads to turning it
                    // off with pushSetValue "N", and a missing key reads as "" and leads to
                    // turning it on with "Y".
                    if (prefs.getString("pushYN", "").equals("Y")) {
                        dialogMessage = "뉴스 속보 알림 설정을 해제하시겠습니까?";
                        toastMessage = "뉴스 속보 알림 서비스가 해제되었습니다";
                        pushSetValue = "N";
                    } else {
                        dialogMessage = "뉴스 속보 알림 설정을 설정하시겠습니까?";
                        toastMessage = "뉴스 속보 알림 서비스가 설정되었습니다";
                        pushSetValue = "Y";

                    }
                    showConfirmDialog(dialogTitle,dialogMessage);
                    break;
                case R.id.pushPopText:
                case R.id.pushPopChk:
                    dialogTitle = "<font color='#000000'>뉴스 팝업 설정</font>";
                    pendingAction = (v.getId() == R.id.pushPopText)?"pushPopText":"pushPop";

                    if (prefs.getString("pushPopYN", "").equals("Y")) {
                        dialogMessage = "뉴스 속보 팝업 설정을 해제하시겠습니까?";
                        toastMessage = "뉴스 속보 팝업 서비스가 해제되었습니다";
                        pushPopValue = "N";
                    } else {
                        dialogMessage = "뉴스 속보 수신과 팝업 서비스를 설정하시겠습니까?";
                        toastMessage = "뉴스 속보 수신과 팝업 서비스가 설정되었습니다";
                        pushPopValue = "Y";
                    }
                    showConfirmDialog(dialogTitle,dialogMessage);
                    break;
                case R.id.updateBtn:

                    if (!p.e(getApplicationContext())
                            &&
                            !p.b(getApplicationContext())) {
                        if(!networkErrorShown){
                            networkErrorShown = true;
                            dialogBuilder.show();
                            return;
                        }
                    }

                    // Opens the store listing for this package through a market: URI, after the
                    // same p.e and p.b check as above.
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=kr.co.dortelor.sports"));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Handles the confirm and cancel buttons of the HtmlDialog, acting on whatever clickListener
     * last stored in pendingAction and the value fields.
     */
    public void ONCLICK_DIALOG(View v) {

        if (v.getId() == R.id.confirmBtn) {
            switch (pendingAction) {
                case "cookie":
                    MainActivity.resetCookies();

                    // Clearing cookies also logs the user out locally: the label is reset and
                    // loginOk is emptied.
                    setLoginText("");
                    prefsEditor.putString("loginOk", "");
                    // 로그인정보 초기화
                    if (!prefs.getString("simpleLogin", "").equals("Y")) {
                        prefsEditor.putString("loginId", "");
                    }
                    // commit writes synchronously, so the cleared login state is already stored
                    // when the WebViews reload below.
                    prefsEditor.commit();
                    MainActivity.mainWebView.reload();
                    // SubActivity's WebView is reloaded only while that activity reports itself
                    // alive.
                    if (SubActivity.isActivityAlive) SubActivity.webView.reload();
                    break;
                case "cache":
                    MainActivity.clearWebCache();
                    break;
                case "pushSetText":
                case "push":
                    applyPushSetting(pendingAction, pushSetValue);
                    break;
                case "pushPopText":
                case "pushPop":
                    applyPushSetting(pendingAction, pushPopValue);
                    break;
            }
            confirmDialog.dismiss();
            // toastMessage was chosen along with the dialog text, so it matches the action that
            // just ran.
            showToast(toastMessage);

        } else if (v.getId() == R.id.cancelBtn) {
            // Only checkbox taps need undoing; for example, tapping an unchecked pushSetChk checks
            // it and sets pushSetValue "Y", so cancel unchecks it again, while label taps never
            // changed a box.
            if (pendingAction.equals("push")) {
                if (!pushSetValue.equals("Y")) {
                    pushSetCheck.setChecked(true);
                } else {
                    pushSetCheck.setChecked(false);
                }
            } else if (pendingAction.equals("pushPop")) {
                if (!pushPopValue.equals("Y")) {
                    pushPopCheck.setChecked(true);
                } else {
                    pushPopCheck.setChecked(false);
                }
            }
            confirmDialog.dismiss();

        }
    }

    /**
     * An empty id shows the log-in prompt; any other id is shown as the id followed by " >".
     */
    public static void setLoginText(String userId) {
        if (userId.equals("")) {
            loginText.setText("로그인 하세요 >");
        } else {
            loginText.setText(String.format("%s >", userId));
        }

    }

    /**
     * Posts the token in the background, so the calling thread does not wait for the request.
     * pushYN becomes "Y" only on an exact "OK" reply; a failed post leaves prefs unchanged.
     */
    public void registerPushToken() {
        requestParams[0] = "tokenRegister";
        requestParams[1] = "sports";

        // Reloads prefs so regId is read from storage even when called outside the dialog flow.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        requestParams[2] = prefs.getString("regId", "");
        requestParams[3] = getApplicationContext().getPackageName();
        requestParams[4] = SplashActivity.getAppVersion(getApplicationContext());
        requestParams[5] = Integer.toString(android.os.Build.VERSION.SDK_INT);
        requestParams[6] = "Android";
        JsonPostTask registerPost = new JsonPostTask("https://push.sports-news.example/renew_android_token.html", requestParams) {
            @Override
            public void onPostExecute(String result) {
                Log.d("SetupActivity", "Json Result : registrationToServer : " + result);

                if ("OK".equals(result)) {
                    // The callback gets a new editor instead of reusing the field, which another
                    // method may have replaced in the meantime.
                    prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    // 토큰등록여부 값 Y로 변경
                    prefsEditor.putString("pushYN", "Y");
                    prefsEditor.apply();
                }
            }
        };
        registerPost.execute();
    }

    /**
     * Mirrors registerPushToken with the "tokenUnregister" action, and writes pushYN "N" only when
     * the reply is exactly "OK".
     */
    public void unregisterPushToken() {
        // 서버에서 푸시 ID 삭제
        requestParams[0] = "tokenUnregister";
        requestParams[1] = "sports";

        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (!Boolean.parseBoolean(prefs.getString("regId", ""))) {
            requestParams[2] = prefs.getString("regId", "");
            requestParams[3] = getApplicationContext().getPackageName();
            requestParams[4] = SplashActivity.getAppVersion(getApplicationContext());
            requestParams[5] = Integer.toString(android.os.Build.VERSION.SDK_INT);
            requestParams[6] = "Android";
            Log.d("SetupActivity", "unRegisterationToServer : " + requestParams[2]);
            JsonPostTask registerPost = new JsonPostTask("https://push.sports-news.example/renew_android_token.html", requestParams) {
                @Override
                public void onPostExecute(String result) {
                    Log.d("SetupActivity", "Json Result : unRegisterationToServer : " + result);
                    if ("OK".equals(result)) {
                        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        // 토큰등록여부 값 N로 변경
                        prefsEditor.putString("pushYN", "N");
                        prefsEditor.apply();
                    }
                }
            };
            registerPost.execute();
        }
    }

    /**
     * Stores the confirmed value and then keeps the two flags consistent: turning news push off
     * also turns popup off, and turning popup on also turns push on and registers the token. For
     * example, popup "Y" writes pushPopYN and pushYN "Y", calls registerPushToken and checks both
     * boxes. Popup "N" writes only pushPopYN "N" and unchecks just the popup box.
     */
    public void applyPushSetting(String btnType, String pushData) {
        Log.d("SetupActivity", "btnType : " + btnType + " - pushData : " + pushData);

        if (btnType.equals("push") || btnType.equals("pushSetText")) {
            // 속보수신 설정 local에 저장
            prefsEditor = prefs.edit();
            // pushYN is written locally right away, before the server replies; the callbacks later
            // write it again only on "OK".
            prefsEditor.putString("pushYN", pushData);
            prefsEditor.apply();
            if (pushData.equals("Y")) {
                // 푸시토큰을 서버에 등록한다
                registerPushToken();
                pushSetCheck.setChecked(true);
                return;
            } else {
                // 서버에서 푸시 ID 삭제
                unregisterPushToken();
                // 속보수신 관련 설정도 초기화한다
                pushSetCheck.setChecked(false);
                prefsEditor = prefs.edit();
                // Popup depends on push, so turning push off also clears pushPopYN and unchecks
                // the popup box.
                prefsEditor.putString("pushPopYN", pushData);
                prefsEditor.apply();
                pushPopCheck.setChecked(false);
                return;
            }

        } else if (btnType.equals("pushPop") || btnType.equals("pushPopText")) {
            prefsEditor = prefs.edit();
            prefsEditor.putString("pushPopYN", pushData);
            prefsEditor.apply();

            if (pushData.equals("Y")) {
                // 속보수신설정사용안함에서 속보수신 설정여부 수정
                prefsEditor = prefs.edit();
                prefsEditor.putString("pushYN", pushData);
                prefsEditor.apply();

                registerPushToken();
            }

            // This checks the field pushPopValue, not the pushData parameter; on this path the two
            // hold the same value because ONCLICK_DIALOG passes that field in.
            if (pushPopValue.equals("N")) {
                pushPopCheck.setChecked(false);
                return;
            }
        } else {
            return;
        }
        // Reached only when popup was turned on, so both boxes are shown checked.
        pushSetCheck.setChecked(true);
        pushPopCheck.setChecked(true);
    }

    /**
     * Enlarges the text to 15dip and makes it white, assuming the toast's default view holds a
     * TextView as its first child.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        ViewGroup toastLayout = (ViewGroup) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        toastTV.setTextColor(Color.WHITE);
        toast.show();
    }

    /**
     * Passes title and message through HtmlDialog's static fields and then shows the one fragment
     * created in onCreate under the "MYTAG" tag.
     */
    public void showConfirmDialog(String titleText, String msgText) {
        HtmlDialog.htmlTitle = titleText;
        HtmlDialog.htmlMessage = msgText;
        confirmDialog.show(getFragmentManager(), "MYTAG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
        }

        // Built once here and reused by every p.e and p.b check; its only button closes the screen
        // with the slide-out animation.
        dialogBuilder =  new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                });

        // An early return here skips all view binding, so none of the listeners or checkboxes
        // below are set up for this instance.
        if (!p.e(getApplicationContext())
                &&
                !p.b(getApplicationContext())) {
            if(!networkErrorShown){
                networkErrorShown = true;
                dialogBuilder.show();
                return;
            }
        }

        confirmDialog = new HtmlDialog.HtmlDialogFragment();
        pushSetText = (TextView) findViewById(R.id.pushSetText);
        pushPopText = (TextView) findViewById(R.id.pushPopText);
        pushSetCheck = (CheckBox) findViewById(R.id.pushSetChk);
        pushPopCheck = (CheckBox) findViewById(R.id.pushPopChk);
        currentVersionText = (TextView) findViewById(R.id.currentVersion);
        updateVersionText = (TextView) findViewById(R.id.updateVersion);
        loginText = (TextView) findViewById(R.id.loginTextView);
        backButton = (Button) findViewById(R.id.backBtn);
        myInfoLayout = (LinearLayout) findViewById(R.id.myInfoLayer);
        cacheLayout = (LinearLayout) findViewById(R.id.cacheLayer);
        cookieLayout = (LinearLayout) findViewById(R.id.cookieLayer);
        cookieButton = (Button) findViewById(R.id.cookieBtn);
        cacheButton = (Button) findViewById(R.id.cacheBtn);

        cookieButton.setOnClickListener(clickListener);
        cacheButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        myInfoLayout.setOnClickListener(clickListener);
        cacheButton.setOnClickListener(clickListener);
        cookieButton.setOnClickListener(clickListener);
        cacheLayout.setOnClickListener(clickListener);
        cookieLayout.setOnClickListener(clickListener);
        pushSetText.setOnClickListener(clickListener);
        pushPopText.setOnClickListener(clickListener);
        pushSetCheck.setOnClickListener(clickListener);
        pushPopCheck.setOnClickListener(clickListener);

        // The checkboxes start from the stored flags, and any value other than "Y", including a
        // missing key, shows as unchecked.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (prefs.getString("pushYN", "").equals("Y")) pushSetCheck.setChecked(true);
        else pushSetCheck.setChecked(false);
        if (prefs.getString("pushPopYN", "").equals("Y")) pushPopCheck.setChecked(true);
        else pushPopCheck.setChecked(false);

        prefsEditor = prefs.edit();
        // A non-null khan_uid cookie counts as logged in; its value becomes the label and, if no
        // loginId is stored yet, the saved id.
        String cookieUser = MainActivity.getCookieValue("http://sports-news.example/", "khan_uid");
        if (cookieUser != null) {
            setLoginText(cookieUser);
            prefsEditor.putString("loginOk", "Y");

            if (prefs.getString("loginId", "").equals("")) {
                prefsEditor.putString("loginId", cookieUser);
            }
        } else {
            // 로그인정보 초기화
            setLoginText("");
            prefsEditor.putString("loginOk", "");
            if (!prefs.getString("simpleLogin", "").equals("Y")) {
                prefsEditor.putString("loginId", "");
            }
        }
        prefsEditor.apply();

        currentVersionText.setText(prefs.getString("currentVer", ""));
        updateVersionText.setText(prefs.getString("updateVer", ""));
        // The update button gets its image and listener only when updateVerYN is "Y", so otherwise
        // tapping it does nothing.
        if (prefs.getString("updateVerYN", "").equals("Y")) {
            updateButton = (Button) findViewById(R.id.updateBtn);
            updateButton.setBackgroundResource(R.mipmap.btn_update);
            updateButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the same slide animation as backBtn, then still passes the event to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch on the activity background unhandled.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

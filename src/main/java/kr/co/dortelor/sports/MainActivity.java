/*
 * Shows the app's home page in one WebView and hands most navigation off to other activities.
 * onCreate sets up the WebView, cookies, a network-error dialog and the navigation buttons, then
 * loads the home URL with an app_page=main query. If the launch intent carried extras, it also
 * opens SubActivity with the incoming TARGET_URL. Link taps go through
 * MainWebViewClient.shouldOverrideUrlLoading, which forwards URLs through outgoingExtras to
 * SubActivity or EtcActivity, or to an external store viewer. Back and menu presses share
 * exitArmed with backHandler, so a second press within about one second finishes the activity.
 */
package kr.co.dortelor.sports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.c.a.a.d.n.p;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface", "ClickableViewAccessibility", "HandlerLeak"})
public class MainActivity extends Activity {
    //Main Activity 변수
    public static WebView mainWebView;
    public LinearLayout serviceLayer, newsLayer, setupLayer;
    public Button moreButton;
    public RelativeLayout moreLayer;
    public ProgressBar progressBar;
    public AlertDialog.Builder dialogBuilder;
    public SharedPreferences.Editor prefsEditor = null;
    public Handler backHandler;
    public WebSettings webSettings;
    // Set the first time progress reaches 100 and not reset anywhere in this class.
    public boolean pageFinished = false;
    // True between a first back or menu press and the message-0 reset that backHandler delivers
    // one second later.
    public boolean exitArmed = false;
    // Limits the network-error dialog to one showing at a time; cleared again by onPageStarted and
    // by the retry button.
    public boolean networkErrorShown = false;
    public String pageTitle;
    public Uri currentUri;
    // A single Bundle reused for every SubActivity or EtcActivity launch, so its TARGET_URL holds
    // whatever URL was written last.
    public Bundle outgoingExtras;
    public Bundle incomingExtras;
    public SharedPreferences prefs;

    //네비게이션 버튼 클릭 시
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Handles the more button and the three entries in the more layer; every click, including
        // a plain toggle, ends with clearWebCache.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainMoreBtn:
                    moreLayer = (RelativeLayout) findViewById(R.id.moreLayer);
                    Animation plusAmin = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.main_plus_rotate);
                    moreButton.startAnimation(plusAmin);
                    Animation layerAnim;
                    // Toggles the layer: from GONE it becomes visible with the expand animation,
                    // otherwise it is hidden with the collapse animation.
                    if (moreLayer.getVisibility() == View.GONE) {
                        moreLayer.setVisibility(View.VISIBLE);
                        layerAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.main_layer_expand);
                    } else {
                        moreLayer.setVisibility(View.GONE);
                        layerAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.main_layer_collapse);
                    }
                    moreLayer.startAnimation(layerAnim);
                    break;

                // This case reads the moreLayer field without looking it up again, so it relies on
                // onCreate having assigned it.
                case R.id.mainSetupBtnLayer:
                    moreLayer.setVisibility(View.GONE);
                    // With CLEAR_TOP, an existing SetupActivity in the task is brought forward and
                    // the activities above it are closed, instead of a second copy being stacked.
                    Intent setupInt = new Intent(MainActivity.this, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(setupInt);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    break;

                // No break here, so the news case falls through into the service case, and the id
                // test below picks which URL goes into TARGET_URL.
                case R.id.mainNewsBtnLayer:

                case R.id.mainGoServiceLayer:
                    moreLayer.setVisibility(View.GONE);
                    if (v.getId() == R.id.mainNewsBtnLayer)
                        outgoingExtras.putString("TARGET_URL", "http://mobile.athletics.newsportal.example/news_flash.html");
                    else
                        outgoingExtras.putString("TARGET_URL", "http://mobile.newsportal.example/service_menu.html?med_id=sports");
                    Intent homeInt = new Intent(getApplicationContext(), SubActivity.class);
                    homeInt.putExtras(outgoingExtras);
                    startActivity(homeInt);
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                    break;
            }
            clearWebCache();
        }
    };

    //쿠키값 하나를 가져온다
    public static String getCookieValue(String url, String key) {
        // Stays null when there are no cookies for the URL or no pair has the key; if the key
        // appears more than once, the last pair wins.
        String match = null;
        String cookies = CookieManager.getInstance().getCookie(url);

        if (cookies != null) {
            // Pairs are split on ';' and only the name is trimmed. For "sid=abc; loginOk=Y" and
            // key "loginOk", the piece " loginOk=Y" has '=' at index 8, its trimmed name matches,
            // and the value is "Y".
            for (String s : cookies.split(";")) {
                int eq = s.indexOf('=');
                if (eq >= 0 && s.substring(0, eq).trim().equals(key))
                    match = s.substring(eq + 1);
            }
        }
        return match;
    }

    //웹뷰 캐시 삭제
    public static void clearWebCache() {
        // The true argument also deletes the disk cache files, not just the in-memory cache;
        // autofill form data is cleared too.
        mainWebView.clearCache(true);
        mainWebView.clearFormData();
    }

    //쿠키 초기화
    public static void resetCookies() {
        // Cookies stay accepted, and only session cookies are removed, so persistent cookies
        // survive this reset.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
    }

    //Main URL 저장용
    public static String getHomeUrl() {
        // Bare base URL: page loads append "?app_page=main", while shouldOverrideUrlLoading
        // compares against this exact string.
        return "http://mobile.athletics.newsportal.example/";
    }

    //권한 체크
    @TargetApi(Build.VERSION_CODES.M)
    public void requestAppPermissions() {    //권한 체크
        // Returns early only when all five listed permissions are already granted.
        if (checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        // Both branches send the same five-permission request with request code 0x01, so the
        // rationale check does not change what is asked for.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0x01);
        else
            requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0x01);
    }

    //백버튼 클릭 시
    @Override
    public void onBackPressed() {
        // WebView history is used first, and the exit sequence starts only when there is no page
        // to go back to.
        if (mainWebView.canGoBack())
            mainWebView.goBack();
        else if (!exitArmed) {
            final Toast toast =
                    Toast.makeText(MainActivity.this, "'뒤로'버튼 한번 더  누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            exitArmed = true;
            // The toast is cancelled after 1000 ms, so the hint disappears at the same moment
            // exitArmed is cleared.
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1000);
            // Message 0 reaches backHandler after 1000 ms and clears exitArmed. A second press 0.5
            // s after the first therefore finishes the activity, while one at 1.5 s shows the hint
            // again.
            backHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // The cache is cleared after finish() is requested; mainWebView still exists at this
            // point because finishing is asynchronous.
            finish();
            clearWebCache();
        }
    }

    //디바이스 수평/수직 등 전환 시
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
        }

        // checkSelfPermission and requestPermissions exist only from API 23, hence both the
        // version test and @TargetApi on requestAppPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestAppPermissions();

        // Created on the UI thread during onCreate, so its delayed messages and runnables run on
        // that thread and can touch views and exitArmed directly.
        backHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0)
                    exitArmed = false;
            }
        };

        //MainActivity 값 가져오기
        outgoingExtras = new Bundle();
        // Null when the activity was started without extras, which selects the plain home load at
        // the end of onCreate.
        incomingExtras = getIntent().getExtras();

        // The splash screen is started on top of this activity each time it is created, while this
        // activity keeps building its WebView and loading underneath it.
        Intent in = new Intent(MainActivity.this, SplashActivity.class);
        startActivity(in);

        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mainWebView = (WebView) findViewById(R.id.mainWebView);
        mainWebView.setWebViewClient(new MainWebViewClient());
        mainWebView.setBackgroundColor(Color.TRANSPARENT);
        mainWebView.clearCache(true);
        mainWebView.requestFocus();
        // The default user agent is read first so the app tag and version are appended after it
        // rather than replacing it.
        String UA = mainWebView.getSettings().getUserAgentString();
        mainWebView.getSettings().setUserAgentString(UA + " KHAN (sports, " + SplashActivity.getAppVersion(getApplicationContext()) + ")");

        //WebSettings
        webSettings = mainWebView.getSettings();
        // EUC-KR is used only for pages that declare no charset of their own.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Together with clearCache at creation, every page load goes to the network instead of the
        // HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Pins the text zoom at 100 percent so page text is not scaled by this setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(100);

        // The database path is set only below KitKat, the range this branch targets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Third-party cookies must be enabled per WebView, which is why mainWebView is passed to
        // the cookie manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setAcceptThirdPartyCookies(mainWebView, true);
        }

        //네트워크 오류 dialog
        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        dialogBuilder.setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Exit sends the task to the back, finishes the activity and then kills
                        // the whole process.
                        moveTaskToBack(true);
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("재시도", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // The flag is cleared first so that a failure during the retry can show
                        // the dialog again.
                        networkErrorShown = false;
                        // Only http pages are reloaded in place; any other scheme, https included,
                        // falls back to the home URL with app_page=main.
                        if (Uri.parse(mainWebView.getUrl()).getScheme().equals("http"))
                            mainWebView.loadUrl(mainWebView.getUrl());
                        else
                            mainWebView.loadUrl(getHomeUrl() + "?app_page=main");
                    }
                });

        //Gesture Event
        mainWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page closes the more layer; returning false lets the WebView
                // still handle the touch for scrolling and clicks.
                moreLayer.setVisibility(View.GONE);
                return false;
            }
        });

        //크롬클라이언트 설정
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is shown only for nonzero progress, when both p.e and p.b return
                // false, and while no dialog is already showing.
                if (newProgress != 0 && !p.e(getApplicationContext()) &&
                        !p.b(getApplicationContext()) && !networkErrorShown) {
                    networkErrorShown = true;
                    dialogBuilder.show();
                }

                // The bar shows while progress is below 100 and hides at exactly 100, and its
                // value is updated on every call.
                if (newProgress < 100)
                    progressBar.setVisibility(View.VISIBLE);
                else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (!pageFinished)
                        pageFinished = true;
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are stored as "", so pageTitle only ever holds the last title the
                // page reported.
                if (!title.isEmpty())
                    pageTitle = title;
                else {
                    pageTitle = "";
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A fresh WebView built on the application context is handed back through the
                // transport message. It is not added to any layout here, so whatever loads into it
                // is not placed on screen by this class.
                WebView newWebView = new WebView(getApplicationContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        //View
        moreButton = (Button) findViewById(R.id.mainMoreBtn);
        moreButton.setOnClickListener(buttonClickListener);
        setupLayer = (LinearLayout) findViewById(R.id.mainSetupBtnLayer);
        setupLayer.setOnClickListener(buttonClickListener);
        newsLayer = (LinearLayout) findViewById(R.id.mainNewsBtnLayer);
        newsLayer.setOnClickListener(buttonClickListener);
        serviceLayer = (LinearLayout) findViewById(R.id.mainGoServiceLayer);
        serviceLayer.setOnClickListener(buttonClickListener);
        moreLayer = (RelativeLayout) findViewById(R.id.moreLayer);
        // Returning true consumes touches on the more layer so they do not pass through to the
        // WebView underneath, which would hide the layer.
        moreLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //Check Main Intent
        if (incomingExtras != null) {
            mainWebView.loadUrl(getHomeUrl() + "?app_page=main");
            outgoingExtras.putString("TARGET_URL", incomingExtras.getString("TARGET_URL"));
            Intent subInt = new Intent(getApplicationContext(), SubActivity.class);
            subInt.putExtras(outgoingExtras);
            startActivity(subInt);
            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
        } else
            mainWebView.loadUrl(getHomeUrl() + "?app_page=main");
    }

    @Override
    public void onDestroy() {
        // On teardown, the cache and session cookies are cleared and the stored "loginOk" value in
        // the "pref" preferences is emptied before super runs.
        clearWebCache();
        resetCookies();
        prefsEditor = prefs.edit();
        prefsEditor.putString("loginOk", "");
        prefsEditor.apply();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the onBackPressed logic for the key-down event. The history and first-press
        // branches return false without calling super, while the final-press branch falls through
        // to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mainWebView.canGoBack()) {
                mainWebView.goBack();
                return false;
            } else if (!exitArmed) {
                final Toast toast =
                        Toast.makeText(MainActivity.this, "'뒤로'버튼 한번 더  누르시면 종료됩니다.", Toast.LENGTH_SHORT);
                toast.show();
                exitArmed = true;
                backHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1000);
                backHandler.sendEmptyMessageDelayed(0, 1000);
                return false;
            } else {
                finish();
                clearWebCache();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu presses use the same exitArmed flag and one-second window as back presses, so a
            // back press followed by a menu press within a second also finishes the activity.
            if (!exitArmed) {
                final Toast toast =
                        Toast.makeText(MainActivity.this, "'메뉴'버튼  한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
                toast.show();
                exitArmed = true;
                backHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1000);
                backHandler.sendEmptyMessageDelayed(0, 1000);
                return false;
            } else {
                clearWebCache();
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // A HOME key event that reaches here clears the cache and finishes at once, with no
            // two-press check.
            clearWebCache();
            finish();
        }
        // Keys not handled above, and the finishing branches, continue to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
        // process, not just this one.
        mainWebView.pauseTimers();
        // WebView.onPause is called through reflection, so a missing or failing method only prints
        // a stack trace and does not stop the pause.
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mainWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: global WebView timers are resumed, then WebView.onResume is called
        // through reflection, and any failure is only printed.
        mainWebView.resumeTimers();
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(mainWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public class MainWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting here lets each new page show the network dialog once, even if an earlier
            // page already showed it.
            networkErrorShown = false;
            super.onPageStarted(view, url, favicon);
            //Lollipop or Later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentUri = Uri.parse(url);
                // The status bar colour follows the page host; for example,
                // mobile.athletics.newsportal.example gets colorSkhan with the light-status-bar
                // flag cleared.
                switch (currentUri.getHost()) {
                    case "mobile.newsportal.example":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        // The light-status-bar flag is set only for the main host and for unknown
                        // hosts, which get the same colorKhan styling.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;
                    case "mobile.business.newsportal.example":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "mobile.athletics.newsportal.example":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorSkhan));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "mobile.women.newsportal.example":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorLady));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "mobile.magazine.newsportal.example":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWeekly));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    default:
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            switch (error.getErrorCode()) {
                case ERROR_AUTHENTICATION:
                    break;
                case ERROR_BAD_URL:
                    break;
                case ERROR_CONNECT:
                    break;
                case ERROR_FAILED_SSL_HANDSHAKE:
                    break;
                case ERROR_FILE:
                    break;
                case ERROR_FILE_NOT_FOUND:
                    break;
                case ERROR_HOST_LOOKUP:
                    break;
                case ERROR_IO:
                    break;
                case ERROR_PROXY_AUTHENTICATION:
                    break;
                case ERROR_REDIRECT_LOOP:
                    break;
                case ERROR_TIMEOUT:
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    break;
                case ERROR_UNKNOWN:
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    break;
                case ERROR_UNSUPPORTED_SCHEME:
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the exact bare home URL stays in this WebView; the "?app_page=main" form does
            // not match and would be routed elsewhere.
            if (url.equals(getHomeUrl())) {
                return false;
            }
            currentUri = Uri.parse(url);
            if (Uri.parse(url).getScheme().equals("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(currentUri);
                    Activity host = (Activity) mainWebView.getContext();
                    host.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    mainWebView.loadUrl("http://play.google.com/store/apps/" +
                            currentUri.getHost() + "?" + currentUri.getQuery());
                }
            } else if (currentUri.getPath().equals("/store/apps/details") &&
                    currentUri.getHost().equals("play.google.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + currentUri.getQueryParameter("id")));
                Activity host = (Activity) mainWebView.getContext();
                host.startActivity(intent);
            } else {
                currentUri = Uri.parse(url);
                System.out.println("Main Activity URL --> " + url);
                outgoingExtras.putString("TARGET_URL", url);
                // The condition reduces to "portal host whose path lacks photo_collection.html".
                // Such URLs go to SubActivity, while photo collection pages and all other hosts go
                // to EtcActivity.
                if (isPortalHost(currentUri.getHost()) &&
                        (!isPortalHost(currentUri.getHost()) ||
                                !currentUri.getPath().contains("photo_collection.html"))) {
                    Intent homeInt = new Intent(getApplicationContext(), SubActivity.class);
                    homeInt.putExtras(outgoingExtras);
                    view.getContext().startActivity(homeInt);
                    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                } else {
                    Intent etcInt = new Intent(getApplicationContext(), EtcActivity.class);
                    etcInt.putExtras(outgoingExtras);
                    // putIntent "main" is passed alongside TARGET_URL so that EtcActivity receives
                    // it with the URL.
                    etcInt.putExtra("putIntent", "main");
                    view.getContext().startActivity(etcInt);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
            // Every URL except the bare home URL is handled by this method, so the main WebView
            // never navigates to those URLs itself.
            return true;
        }

        /**
         * Case-insensitive match on the bare domain or any subdomain; a null host is false.
         * "Mobile.NewsPortal.example" matches, but "othernewsportal.example" does not because the
         * suffix must begin with a dot.
         */
        private boolean isPortalHost(String host) {
            if (host == null)
                return false;
            String h = host.toLowerCase(java.util.Locale.ROOT);
            return h.equals("newsportal.example") || h.endsWith(".newsportal.example");
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder sslDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            String message = "SSL Certificate error.";
            // Any primary error not listed here keeps the generic "SSL Certificate error." text
            // before the question is appended.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " 계속 진행하시겠습니까?";
            sslDialogBuilder.setTitle("보안 인증서 오류")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .show();
        }
    }
}

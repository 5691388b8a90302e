/*
 * Shows a secondary WebView screen for the URL passed in the TARGET_URL intent extra, and decides
 * where each link the page follows should go. onCreate builds the view, its settings, a chrome
 * client (file picking, progress, title) and the toolbar buttons, then loads or redirects the
 * start URL. SubWebViewClient routes each navigation: it stays in this view, hands off to another
 * app, opens EtcActivity, or closes back to MainActivity. historyOffset is counted up in
 * doUpdateVisitedHistory and used up by onBackPressed and the in-page "back" command. Upload
 * callbacks stored in onShowFileChooser are answered later in onActivityResult.
 */
package kr.co.dortelor.sports;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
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
import android.widget.TextView;

import c.c.a.a.d.n.p;

import java.io.File;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface", "ClickableViewAccessibility", "HandlerLeak"})
public class SubActivity extends Activity {
    // Static, so each onCreate overwrites it with the newest instance's view; most handlers below
    // use this field rather than the view argument they receive.
    public static WebView webView;
    // Set true in onCreate and false in onDestroy; static, so it holds one value for all instances
    // of this class.
    public static boolean isActivityAlive;
    public Bundle extras;
    public WebSettings webSettings;
    public AlertDialog.Builder errorDialogBuilder;
    // Start URL from the TARGET_URL extra; the network error dialog's retry button reloads this
    // URL, not the page being shown when the error happened.
    public String targetUrl;
    // Scratch value: onCreate, shouldOverrideUrlLoading and onPageStarted each overwrite it with
    // the URL they are currently examining.
    public Uri currentUri;
    public ProgressBar progressBar;
    public LinearLayout newsBtnLayout;
    public LinearLayout settingBtnLayout;
    public LinearLayout moreLayer;
    public String pageTitle;
    // Returned by shouldOverrideUrlLoading for non-valid URLs with an unrecognised scheme, so it
    // decides whether WebView tries to load them; the Handler in onCreate sets it back to false on
    // message 0.
    public boolean isLocked = false;
    // Keeps the network error dialog from stacking: onProgressChanged shows it only while this is
    // false and then sets it true, and only the retry button clears it.
    public boolean isErrorDialogShown = false;
    // Single-Uri upload callback, answered under request code 2001 or cleared on a cancelled 2002
    // result.
    public ValueCallback<Uri> uploadMessage;
    // Multi-Uri callback from onShowFileChooser; it must be answered exactly once, with the picked
    // Uris or null, before the page can open a new chooser.
    public ValueCallback<Uri[]> uploadMessageArray;

    // HISTORY OFFSET
    public int historyOffset = 0;
    // Where the camera app is told to write its photo; onActivityResult uses it when the camera
    // returns no data Uri.
    public Uri cameraImageUri = null;
    // ANDROID ACTION BUTTON COLLECTION
    public Button setupBtn;
    public Button goPrevBtn;
    public Button goNextBtn;
    public Button goHomeBtn;
    public Button goRefreshBtn;
    public LinearLayout goRefreshBtnLayout;
    public Button shareBtn;
    public RelativeLayout replyView;

    //button onClick method
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // One listener serves all toolbar views and branches on the clicked view's id; the share,
        // setting and news actions also close the more menu so it does not stay open over the next
        // screen.
        public void onClick(View v) {
            switch (v.getId()) {
                // share button
                case R.id.shareBtn:
                    Uri currUrl = Uri.parse(webView.getUrl());
                    // Share text is the page title, two spaces, then the URL; with title "Match"
                    // and URL u it reads "Match  u". pageTitle is null if no title has been
                    // received yet.
                    String title = pageTitle + "  " + currUrl;
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "[데일리 뉴스]");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
                    startActivity(Intent.createChooser(sharingIntent, "페이지 공유"));

                    setMoreLayerVisibility(0);
                    break;
                case R.id.settingBtn:
                    setMoreLayerVisibility(0);
                    // CLEAR_TOP brings an existing SetupActivity forward and drops any activities
                    // above it, instead of stacking a second copy.
                    Intent setupintent = new Intent(SubActivity.this, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(setupintent);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    break;
                case R.id.setupBtn:
                    // Mode 1 toggles, so the setup button both opens and closes the menu.
                    setMoreLayerVisibility(1);
                    break;
                case R.id.newsBtn:
                    setMoreLayerVisibility(0);
                    webView.loadUrl("http://app.daily.press.example/news_flash.html");
                    break;
                case R.id.goPrevBtn:
                    // Goes through onBackPressed so the toolbar button gets the same behaviour as
                    // the system back key: close the menu, unwind historyOffset, or finish.
                    SubActivity.this.onBackPressed();
                    break;
                case R.id.goNextBtn:
                    SubActivity.this.goForward();
                    break;
                case R.id.goHomeBtn:
                    // clear cache on finish
                    webView.clearCache(true);
                    // WebView's cache is shared by the whole application, so clearing it here also
                    // affects other WebViews in the app.
                    finish(); //터치시 종료
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout); // 종료 애니메이션 효과
                    break;
                case R.id.goRefreshBtn:
                    webView.reload();
                    break;
                case R.id.replyView:
                    // to comment page
                    webView.loadUrl("javascript:reply_url()");
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);


        //api 21 status bar setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Default status bar colour for API 21+; onPageStarted replaces it for each page host.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
        }

        isActivityAlive = true;

        // resets the lock flag on message 0
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    isLocked = false;
                }
            }
        };

        SharedPreferences launcherPref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        //extract web view objects
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.subWebView);

        // The builder is created once and shown again from onProgressChanged when needed. The exit
        // button sends the task to the background, finishes the activity and kills the whole
        // process. Retry clears the shown flag and reloads targetUrl.
        errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder
                .setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("종료",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                moveTaskToBack(true);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .setNegativeButton("재시도",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared before the reload so that a second failure during the
                                // retry can raise the dialog again.
                                isErrorDialogShown = false;
                                webView.loadUrl(targetUrl);
                            }
                        });

        // 더보기 메뉴 닫기
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the page closes the more menu; returning false leaves the
                // touch to WebView, so scrolling and link taps still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMoreLayerVisibility(0);
                }
                return false;
            }
        });

        // chrome inspection inject
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web content is turned on only when the app is built debuggable,
            // and only on API 19+ where the call exists.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //웹뷰 클라이언트
        webView.setWebViewClient(new SubWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Together with LOAD_NO_CACHE below, this means pages are fetched from the network instead
        // of the HTTP cache.
        webView.clearCache(true); // clear cache
        webView.requestFocus();

        String mCustomUserAgent = webView.getSettings().getUserAgentString();
        // Adds a marker of the form " KHAN (sports, <version>)" to the stock user agent, where the
        // version comes from SplashActivity.getAppVersion, so servers can recognise the app.
        webView.getSettings().setUserAgentString(mCustomUserAgent + " KHAN (sports, " + SplashActivity.getAppVersion(getApplicationContext()) + ")");

        webSettings = webView.getSettings();
        // Used only for pages that do not declare their own character set.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // html5 tag support
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed 100% text zoom keeps the system font-size setting from rescaling page text.
            webSettings.setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before API 19 the web database location had to be set by hand; here it is a private
            // "database" directory of the app.
            File dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE);
            String databasePath = dir.getPath();
            webSettings.setDatabasePath(databasePath);
        }
        // Enable HTTPS/HTTP mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ secure pages may load plain-HTTP subresources; without this, such images
            // and scripts would be blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true); // allow file access
        webSettings.setAppCacheEnabled(true); // allow cache

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // From API 21, third-party cookies are off by default for each WebView, so they are
            // turned on here for this view.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        //웹크롬 클라이언트
        webView.setWebChromeClient(new WebChromeClient() {

            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d("MainActivity", "5.0+");
                //Callback 초기화 (중요!)
                if (uploadMessageArray != null) {
                    // An earlier chooser request that was never finished gets null first, so it is
                    // closed before the new callback replaces it.
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }

                uploadMessageArray = filePathCallback;

                // The page's capture flag picks the path: true opens the camera, false opens the
                // image picker.
                boolean isCapture = fileChooserParams.isCaptureEnabled();
                openImageChooser(isCapture);

                // Returning true tells WebView the app has taken the callback and will answer it
                // from onActivityResult.
                return true;
            }

            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebView newWebView = new WebView(getApplicationContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // The new WebView has to be set on the transport before the message is sent;
                // sending it completes the window handoff to WebView.
                resultMsg.sendToTarget();

                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {

                // render error page when network disconnection occured
                if (newProgress != 0 && !p.e(getApplicationContext()) && !p.b(getApplicationContext())) {
                    // Runs when the progress is non-zero and both p checks return false; the
                    // dialog appears only once until retry resets the flag.
                    if (!isErrorDialogShown) {
                        isErrorDialogShown = true;
                        errorDialogBuilder.show();
                    }
                }
                // render progressbar visibility
                if (newProgress < 100) {
                    // Progress 0–99 keeps the bar visible and 100 hides it; for example, 40 shows
                    // the bar at 40 and 100 hides it.
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            } // end for onProgressChanged method

            public void onReceivedTitle(WebView view, String title) {
                // Stores the latest title for the share text; an empty title is stored as an empty
                // string.
                pageTitle = !title.isEmpty() ? title : "";
            }
        });

        // add user button components
        setupBtn = (Button) findViewById(R.id.setupBtn);
        setupBtn.setOnClickListener(buttonClickListener);
        goPrevBtn = (Button) findViewById(R.id.goPrevBtn);
        goPrevBtn.setOnClickListener(buttonClickListener);
        goNextBtn = (Button) findViewById(R.id.goNextBtn);
        goNextBtn.setOnClickListener(buttonClickListener);
        goHomeBtn = (Button) findViewById(R.id.goHomeBtn);
        goHomeBtn.setOnClickListener(buttonClickListener);
        goRefreshBtn = (Button) findViewById(R.id.goRefreshBtn);
        goRefreshBtn.setOnClickListener(buttonClickListener);
        shareBtn = (Button) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(buttonClickListener);
        // The news and setting entries in the more menu are LinearLayouts in the layout but share
        // the same click listener as the buttons.
        newsBtnLayout = (LinearLayout) findViewById(R.id.newsBtn);
        newsBtnLayout.setOnClickListener(buttonClickListener);
        settingBtnLayout = (LinearLayout) findViewById(R.id.settingBtn);
        settingBtnLayout.setOnClickListener(buttonClickListener);
        // add comment button components
        replyView = (RelativeLayout) findViewById(R.id.replyView);
        TextView replyText = (TextView) findViewById(R.id.replyText);
        replyView.setOnClickListener(buttonClickListener);

        // go Refresh button layout
        goRefreshBtnLayout = (LinearLayout) findViewById(R.id.goRefreshBtnLayout);

        // add popup component
        moreLayer = (LinearLayout) findViewById(R.id.moreLayer);
        // Returning true consumes every touch on the popup, so taps on it do not reach the views
        // underneath.
        moreLayer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // blocking touch event
                return true;
            }
        });

        // BUNDLE DATA FOR INTENT
        extras = getIntent().getExtras();
        /**데이터 전달
         * keyword 이용 if(문) 분기처리*/
        if (extras != null) {
            // If there are no extras, targetUrl stays null; the validity check below then fails
            // and the activity finishes.
            targetUrl = extras.getString("TARGET_URL"); // get url from extras
        }

        /** url validation check */
        if (URLUtil.isValidUrl(targetUrl)) {
            // app install redirection
            currentUri = Uri.parse(targetUrl); // parse uri again
            // A market URL opens in a store app via ACTION_VIEW; if no app can handle it, a store
            // web page built from the URI's host and query is loaded instead.
            if (currentUri.getScheme().equals("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(currentUri);
                    // The WebView was inflated in this activity, so its context is this activity.
                    Activity host = (Activity) webView.getContext();
                    host.startActivity(intent);

                } catch (android.content.ActivityNotFoundException anfe) {
                    webView.loadUrl("http://play.google.com/store/apps/" + currentUri.getHost() + "?" + currentUri.getQuery());
                }
            } else {

                if (currentUri.getHost().equals("play.google.com") && currentUri.getPath().equals("/store/apps/details")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + currentUri.getQueryParameter("id")));
                    Activity host = (Activity) webView.getContext();
                    host.startActivity(intent);
                } else {
                    Log.d("SubActivity TARGET_URL", targetUrl);
                    // On recreation, onRestoreInstanceState restores the saved history with
                    // restoreState; loading targetUrl here would replace the restored page.
                    if (savedInstanceState != null)
                        return;
                    webView.loadUrl(targetUrl); // 웹뷰에 표시할 URL 입력
                }
            }
        } else {
            // A missing or invalid start URL closes the screen at once.
            finish();
        }
    }

    // Both branches use request code 2002, and onActivityResult answers uploadMessageArray under
    // that code; isCapture decides between the gallery picker and the camera.
    public final void openImageChooser(boolean isCapture) {
        if (!isCapture) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("vnd.android.cursor.dir/image");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooserIntent = Intent.createChooser(intent, "사진을 선택하세요.");
            startActivityForResult(chooserIntent, 2002);
        }
        else {

            Uri fileUri = null;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File filesDir = getFilesDir();
            String strTempName = "fokCamera.png";
            File file = new File(filesDir, strTempName);

            // From API 24 a file URI passed to another app throws FileUriExposedException, so a
            // content URI is made through the FileProvider with authority
            // "<package>.fileprovider"; that provider has to be declared for this authority.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                String providerName = getApplicationContext().getPackageName() + ".fileprovider";
                fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            }else{
                // A camera app cannot write into the private files folder, so the photo goes to
                // the app's folder on shared storage.
                fileUri = Uri.fromFile(new File(getExternalFilesDir(null), strTempName));
            }
            // Kept in a field because the camera usually returns no data Uri when EXTRA_OUTPUT is
            // given, and onActivityResult then falls back to this value.
            cameraImageUri = fileUri;

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(takePictureIntent, 2002);

        }
    }


    // GO FORWARD FUNCTION
    public void goForward() {
        // 더보기 메뉴 닫기
        if (moreLayer.getVisibility() == View.VISIBLE) {
            // While the more menu is open, the first press only closes it and does not navigate.
            setMoreLayerVisibility(0);
        } else {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    }// GO FORWARD FUNCTION END

    // SET SUB MENU VISIBILITY
    // mode   0 = gone
    // mode   1 = toggle
    public void setMoreLayerVisibility(int mode) {
        // Mode 0 hides the menu. Any other mode toggles: a hidden menu is shown and focusable,
        // while a visible or INVISIBLE one is hidden. For example, mode 1 on a GONE menu shows it,
        // and mode 1 again hides it.
        if (mode == 0 || moreLayer.getVisibility() != View.GONE) {
            moreLayer.setVisibility(View.GONE);
        } else {
            moreLayer.setVisibility(View.VISIBLE);
            moreLayer.setFocusable(true);
        }
    }

    // ON ACTIVITY RESULT
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {

        // Request 2001 answers the single-Uri callback; a non-OK result under 2001 leaves
        // uploadMessage unanswered.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                if (null == uploadMessage)
                    return;
                // A null intent gives a null result, which the page treats as no file chosen.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 2002) {
            // Android 5.0+
            if (resultCode == RESULT_OK) {
                if (uploadMessageArray == null) return;
                if (intent == null) intent = new Intent();
                // After a camera shot the result often has no data, so cameraImageUri is set on
                // it; parseResult then returns a one-element array holding that Uri.
                if (intent.getData() == null) intent.setData(cameraImageUri);
                uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                // Cleared after answering so a later result cannot call the same callback twice.
                uploadMessageArray = null;
            } else {
                if (uploadMessageArray != null) {
                    // On cancel both callbacks get null, which resets the page's file input and
                    // lets it open the chooser again.
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
        // The base call runs for every request code after the upload handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    // ON BACK PRESSED
    @Override
    public void onBackPressed() {
        // 더보기 메뉴 닫기
        if (moreLayer.getVisibility() == View.VISIBLE) {
            // An open more menu takes priority over navigation, like in goForward.
            setMoreLayerVisibility(0);
        } else {
            if (webView.canGoBack()) {
                if (historyOffset > 0) {
                    // With historyOffset n > 0, goBack is called n times in a row; for example, an
                    // offset of 3 moves three entries back in one press, and the offset then
                    // returns to 0.
                    while (historyOffset > 0) {
                        webView.goBack();
                        historyOffset--;
                    }
                    historyOffset = 0;
                } else {
                    // With no counted offset, back goes one entry back.
                    webView.goBack();
                }
            } else {
                // With no history left, loading stops and the screen closes with a fade animation.
                webView.stopLoading();
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout); // 종료 애니메이션 효과
            }

        }
    }

    // ON DESTROY
    public void onDestroy() {
        // The cache is cleared and the menu closed before the base onDestroy; isActivityAlive
        // turns false only at this point.
        webView.clearCache(true); // clearcache : true
        setMoreLayerVisibility(0); // 더보기 메뉴 닫기
        isActivityAlive = false;
        super.onDestroy();
    }

    // ON PAUSE
    public void onPause() {
        super.onPause();
        // stop generic timer thread
        webView.pauseTimers();
        try {
            // WebView.onPause is called by reflection; any failure is only printed and the pause
            // goes on.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ON RESTART
    public void onRestart() {
        super.onRestart();
    }

    //ON RESTORE INSTANCE STATE
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the back/forward list saved in onSaveInstanceState; onCreate skips its initial
        // load when there is saved state, so it does not overwrite this.
        webView.restoreState(savedInstanceState);
    }

    //ON RESUME
    public void onResume() {
        super.onResume();
        // resume webView timer
        webView.resumeTimers();
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ON SAVE INSTANCE STATE
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the WebView's history into the bundle so onRestoreInstanceState can restore it
        // after recreation.
        webView.saveState(outState);
    }

    //ON START
    public void onStart() {
        super.onStart();
    }


    // Decides for each navigation whether this view loads it, hands it to another app or activity,
    // or closes the screen. It also updates the toolbar and status bar as pages start and tracks
    // the history count in historyOffset.
    public class SubWebViewClient extends WebViewClient {

        /**
         * Stays true until the first onPageStarted. While it is true, shouldOverrideUrlLoading
         * resets historyOffset to 0 and doUpdateVisitedHistory does not count entries.
         */
        public boolean initialLoad = true;

        //Bind to webView
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // reset offset on initial load
            if (initialLoad) historyOffset = 0;


            // bail out when the view or the url is missing
            if (view == null || url == null) {
                // A missing view or URL stops loading and closes the screen.
                webView.stopLoading();
                finish();
                return false;
            }

            // Or else if url is not validated in terms of link
            else if (!URLUtil.isValidUrl(url)) {
                // URLs that URLUtil does not accept (custom, sms, mailto, market, intent schemes)
                // are routed by their scheme.
                currentUri = Uri.parse(url);
                // Commands sent by the page: the q parameter selects close, back, opening the
                // store listing, or, for any other value, closing the screen.
                if (currentUri.getScheme().equals("kyunghyang") && currentUri.getHost().equals("detail")) {
                    String queryKey = currentUri.getQueryParameter("q");
                    switch (queryKey) {
                        case "close":
                            finish();
                            return false;
                        // Same history unwinding as onBackPressed, but the more menu is not
                        // checked first.
                        case "back":
                            if (webView.canGoBack()) {
                                // when there is history offset, then go back until offset is finished
                                if (historyOffset > 0) {
                                    while (historyOffset > 0) {
                                        webView.goBack();
                                        historyOffset--;
                                    }
                                    historyOffset = 0;
                                } else {
                                    webView.goBack();
                                }
                                return false;
                            } else {
                                webView.stopLoading();
                                finish();
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout); // 종료 애니메이션 효과
                                return false;
                            }
                        case "appstore":
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the store listing for this app's own package; if no store
                                // app exists, the screen closes.
                                intent.setData(Uri.parse("market://details?id=kr.co.dortelor.sports"));
                                Activity host = (Activity) webView.getContext();
                                host.startActivity(intent);
                                return true;

                            } catch (android.content.ActivityNotFoundException anfe) {
                                finish();
                                return false;
                            }
                        default:
                            // unknown 'q' value
                            finish();
                            return true;
                    }
                } else if (currentUri.getScheme().equals("sms") || currentUri.getScheme().equals("mailto")) {
                    // When linked scheme is sms or mailto
                    try {
                        // SENDTO opens a messaging or mail app with the recipient from the URI; if
                        // none is installed, a store page built from the URI's host and query
                        // loads instead.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(currentUri);
                        Activity host = (Activity) view.getContext();
                        host.startActivity(intent);
                        return true;

                    } catch (android.content.ActivityNotFoundException anfe) {
                        view.loadUrl("http://play.google.com/store/apps/" + currentUri.getHost() + "?" + currentUri.getQuery());
                        return false;
                    }
                } else if (currentUri.getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        Activity host = (Activity) view.getContext();
                        host.startActivity(intent);
                        return true;

                    } catch (android.content.ActivityNotFoundException anfe) {
                        view.loadUrl("http://play.google.com/store/apps/" + currentUri.getHost() + "?" + currentUri.getQuery());
                        return false;
                    }
                } else if (currentUri.getScheme().equals("intent")) {
                    try {
                        // The intent is rebuilt from the URL with BROWSABLE added and component
                        // and selector cleared, so it resolves only through the package and data
                        // it carries.
                        Intent baseintent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        baseintent.addCategory(Intent.CATEGORY_BROWSABLE);
                        baseintent.setComponent(null);
                        baseintent.setSelector(null);
                        // If the target package has a launch intent, the intent is started;
                        // otherwise the store details page for that package opens. Any exception
                        // stops loading and closes the screen.
                        if (getPackageManager().getLaunchIntentForPackage(baseintent.getPackage()) != null) {
                            startActivity(baseintent);
                        } else {
                            Intent marketintent = new Intent(Intent.ACTION_VIEW);
                            marketintent.setData(Uri.parse("market://details?id=" + baseintent.getPackage()));
                            startActivity(marketintent);
                        }
                        return true;
                    } catch (Exception e) {
                        webView.stopLoading();
                        finish();
                        return false;
                    }
                } else {
                    // Other schemes return isLocked: false lets WebView try the URL itself, and
                    // true drops it.
                    return isLocked;
                }
            } else {

                // Or else, handle Google Play app installs
                // 구글 플레이 설치 동선 제어
                currentUri = Uri.parse(url);
                // Valid URLs are routed by host. Anything not handled below falls through to the
                // final return true, so WebView does not load it.
                switch (currentUri.getHost()) {
                    case "play.google.com":
                        if (currentUri.getPath().equals("/store/apps/details")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + currentUri.getQueryParameter("id")));
                            Activity host = (Activity) view.getContext();
                            host.startActivity(intent);
                        } else {
                            // if home url preserve
                            MainActivity.getHomeUrl();
                            // Both the home URL and the home URL plus "?app_page=main" count as
                            // home: with home H, H and H?app_page=main both match. The main screen
                            // is reloaded and this one closes, instead of loading home here.
                            if (url.equals(MainActivity.getHomeUrl()) || (url.equals(MainActivity.getHomeUrl() + "?app_page=main"))) {
                                MainActivity.mainWebView.reload();
                                finish();
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                return false;
                            } else {
                                // Store pages other than app details open in an outside viewer.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                break;
                            }
                        }
                        break;
                    default:
                        // if home url preserve
                        MainActivity.getHomeUrl();
                        if (url.equals(MainActivity.getHomeUrl()) || (url.equals(MainActivity.getHomeUrl() + "?app_page=main"))) {
                            MainActivity.mainWebView.reload();
                            finish();
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout); // 종료 애니메이션 효과
                            return false;
                        }
                        // default checks2 default https checks
                        else if (url.startsWith("http:") || url.startsWith("https:")) {
                            // object video & internal external web view check
                            currentUri = Uri.parse(url);
                            // Loads in this view only if the host contains one of the listed
                            // fragments, with one exception: hosts containing the first fragment
                            // are sent away when the path contains photo_collection.html or
                            // photo_view.html. A photo_view.html page on such a host goes to
                            // EtcActivity, while a matching comment host stays here.
                            if ((currentUri.getHost().contains("press.example")
                                    || currentUri.getHost().contains("livere.co.kr")
                                    || currentUri.getHost().contains("livere.com")
                                    || currentUri.getHost().contains("livere.me")
                                    || currentUri.getHost().contains("cizion.com")
                                    || currentUri.getHost().contains("lr.cx"))
                                    && (!currentUri.getHost().contains("press.example")
                                    || (!currentUri.getPath().contains("photo_collection.html")
                                    && !currentUri.getPath().contains("photo_view.html")
                                ))
                            ) {
                                view.loadUrl(url);
                                return false;
                            } else {
                                // Send !sub page intent to ETC page
                                extras.putString("TARGET_URL", url);
                                Intent intent = new Intent(getApplicationContext(), EtcActivity.class);
                                intent.putExtras(extras);
                                intent.putExtra("putIntent", "sub");
                                view.getContext().startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                        }

                        // Valid non-HTTP URLs such as file or about reach this point without being
                        // loaded, because the method then returns true.
                        break;
                }

                //default return
                return true;
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            // increase offset default amount
            super.doUpdateVisitedHistory(webView, url, isReload);
            // Each history update after the first page adds one to the offset, reloads included;
            // the back path later calls goBack that many times.
            if (!initialLoad) historyOffset++;
        }

        //when page load is finished
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // initialize sub-action button
            if (URLUtil.isValidUrl(url)) {
                // show reload button when url is valid
                goRefreshBtnLayout.setVisibility(View.VISIBLE);
                replyView.setVisibility(View.GONE);
                // show forward button in case there exists history
                if (webView.canGoForward()) {
                    goNextBtn.setBackgroundResource(R.mipmap.ic_action_forward);
                } else {
                    goNextBtn.setBackgroundResource(R.mipmap.ic_action_forward_off);
                }
            }
            super.onPageStarted(view, url, favicon);


            // Set after the first page start, which turns on offset counting and stops the reset
            // in shouldOverrideUrlLoading.
            initialLoad = false; // set initial load as false

            //set statusbar color and icon text color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar colour is chosen per host. The third listed host and unknown hosts
                // get LIGHT_STATUS_BAR (dark icons for a light bar); the other listed hosts get 0
                // (light icons).
                currentUri = Uri.parse(url);
                switch (currentUri.getHost()) {
                    case "app.daily.press.example":
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorSkhan));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        break;
                    case "app.business.press.example":
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        break;
                    case "app.press.example":
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;
                    case "app.women.press.example":
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorLady));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        break;
                    case "app.magazine.press.example":
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWeekly));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        break;
                    default:
                        //set status bar color
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        //set icon text color
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }

        }

        // receive error function
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Every error code falls to the empty default, so errors get only the base class
            // handling.
            switch (error.getErrorCode()) {
                default:
                    break;
            }

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        //Receive SSL error
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The certificate error is described according to its primary error, and anything
            // unmatched keeps the generic text. The user decides: OK calls proceed and Cancel
            // calls cancel on the handler.
            AlertDialog.Builder sslDialogBuilder = new AlertDialog.Builder(SubActivity.this);
            String message = "SSL Certificate error.";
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

            // A Korean question asking whether to continue is added after whichever reason was
            // chosen.
            message += " 계속 진행하시겠습니까?";

            sslDialogBuilder.setTitle("보안 인증서 오류").setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .show();
        }
    }
}

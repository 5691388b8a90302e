/*
 * Shows one push message in a title-less window, built from the notiMessage, notiUrl and notiId
 * extras of the launching intent. Closing just finishes the activity; viewing the article opens
 * MainActivity with the url as TARGET_URL and removes the matching notification.
 */
package kr.co.dortelor.sports;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShowMsgActivity extends Activity {
    public Button articleViewButton, alertCloseButton;

    public TextView messageText;
    public String message, url;
    public int notificationId;
    public Bundle extras;

    public View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.alertCloseBtn) {
                finish();
            } else if (v.getId() == R.id.articleViewBtn) {

                finish();
                Intent intent = new Intent(ShowMsgActivity.this, MainActivity.class);
                // TARGET_URL is added only when the url is non-empty, so MainActivity falls back
                // to its own default page.
                if (!url.isEmpty()) intent.putExtra("TARGET_URL", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // 표시된 푸시 알림을 지운다.
                mNotifyMgr.cancel(notificationId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        extras = getIntent().getExtras();
        message = extras.getString("notiMessage");
        url = extras.getString("notiUrl");
        // The id arrives as a long and is narrowed to int because NotificationManager.cancel takes
        // an int.
        notificationId = (int) extras.getLong("notiId");

        setContentView(R.layout.activity_show_msg);

        messageText = (TextView) findViewById(R.id.articleMsg);
        messageText.setText(message);
        articleViewButton = (Button) findViewById(R.id.articleViewBtn);
        alertCloseButton = (Button) findViewById(R.id.alertCloseBtn);
        articleViewButton.setOnClickListener(clickListener);
        alertCloseButton.setOnClickListener(clickListener);
    }
}

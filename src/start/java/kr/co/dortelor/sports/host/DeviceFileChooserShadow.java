package kr.co.dortelor.sports.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's file chooser result, doing the device's part: on a device the WebView provider
 * turns a chooser's result into the picked addresses, and the host has no WebView provider.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class DeviceFileChooserShadow {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}

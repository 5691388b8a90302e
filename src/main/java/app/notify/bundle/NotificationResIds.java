package app.notify.bundle;

/**
 * 알림에 사용하는 리소스 ID
 *
 */

public final class NotificationResIds {
    /**
     * 기본 알림 채널 리소스 ID
     */
    public static final int fcm_fallback_notification_channel_label = 2131427403;
}

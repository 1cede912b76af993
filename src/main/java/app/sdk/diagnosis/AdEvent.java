package app.sdk.diagnosis;

/**
 * The ad events the SDK reports, each with the value sent to the analytics client.
 */
public enum AdEvent {
    VIEW(1),
    CLICK(2),
    CLOSE(3),
    SKIP(4),
    VIDEO_START(5),
    VIDEO_FINISH(6),
    PIC_FINISH(7),
    APP_START_DOWNLOAD(10),
    APP_DOWNLOAD_SUCCESS(11),
    APP_DOWNLOAD_FAIL(12),
    APP_DOWNLOAD_CANCEL(13),
    APP_INSTALL_START(14),
    APP_INSTALL_SUCCESS(15),
    APP_INSTALL_FAIL(16),
    APP_LAUNCH_START_PACKAGENAME(17),
    APP_LAUNCH_SUCCESS_PACKAGENAME(18),
    APP_LAUNCH_FAIL_PACKAGENAME(19),
    APP_LAUNCH_SUCCESS_DEEPLINK(20),
    APP_LAUNCH_FAIL_DEEPLINK(21),
    APP_H5_LAUNCH_START(22);

    private final int value;

    AdEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

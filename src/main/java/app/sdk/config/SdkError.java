package app.sdk.config;

/**
 * The SDK's own error codes, handed to the listeners with their messages.
 */
public enum SdkError {
    ERROR_2001(2001, "no ad in the response"),
    ERROR_3000(3000, "ad resource download failed"),
    ERROR_3001(3001, "ad view creation failed"),
    ERROR_3008(3008, "no ad or no H5 template");

    public final int code;
    public final String message;

    SdkError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

package app.sdk;

import ad.base.ErrorType;

/**
 * A request's outcome: the parsed data, or an error with whatever data came back.
 */
public final class HttpResult<T> {
    /**
     * Which part of a picture is kept when it is cropped to its view.
     */
    public enum CropPosition {
        ALL, LEFT, RIGHT, TOP, BOTTOM
    }

    private final T data;
    private final ErrorType error;

    private HttpResult(T data, ErrorType error) {
        this.data = data;
        this.error = error;
    }

    public static <T> HttpResult<T> success(T data) {
        return new HttpResult<T>(data, null);
    }

    public static <T> HttpResult<T> error(ErrorType error) {
        return new HttpResult<T>(null, error);
    }

    public static <T> HttpResult<T> error(T data, ErrorType error) {
        return new HttpResult<T>(data, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public ErrorType getError() {
        return error;
    }
}

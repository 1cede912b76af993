package ad.base;

/**
 * Why a request gave no usable response.
 */
public enum ErrorType {
    NULL_RESPONSE(-1),
    INVALID_RESPONSE(-2),
    SERVER(-3),
    NO_CONTENT(-4),
    EXCEPTION(-5);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.priralia.blast.data;

public class ResponseCode {
    public static final int SUCCESS = 200;          // OK
    public static final int BAD_REQUEST = 400;      // Bad Request
    public static final int UNAUTHORIZED = 401;     // Unauthorized
    public static final int FORBIDDEN = 403;        // Forbidden
    public static final int SERVER_ERROR = 500;     // Internal Server Error
    /**
     * 460 is outside the standard HTTP codes, so it must match the server's own value.
     */
    public static final int NOT_ADMIN = 460;
}

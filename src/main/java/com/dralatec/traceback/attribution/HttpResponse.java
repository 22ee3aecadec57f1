/*
 * Holds a response body plus a nested Status of code and message; all fields are package-private
 * and set once by the constructors.
 */
package com.dralatec.traceback.attribution;

/**
 * HTTP response wrapper
 */
public final class HttpResponse {
    String body;
    Status status;

    public static final class Status {
        int code;
        String message;

        public Status(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public HttpResponse(String body, int statusCode, String statusMessage) {
        this.body = body;
        this.status = new Status(statusCode, statusMessage);
    }
}

package com.galleren.apihelp;

/**
 * Gson bean for ApiConfig.uploadFile: the status and message every command answers with.
 */
public class ServerResponse {
    /**
     * Gson fills these by name; a key the JSON lacks stays null.
     */
    public String status;
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

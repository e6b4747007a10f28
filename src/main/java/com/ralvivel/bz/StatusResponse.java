/*
 * Wraps one int status code, read and written through getCode and setCode.
 */
package com.ralvivel.bz;

public class StatusResponse {

    private int status;

    public int getCode() {
        return status;
    }

    public void setCode(int code) {
        this.status = code;
    }
}

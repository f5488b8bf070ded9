/*
 * Carries an error code and message read by Gson from the "error_code" and "error_msg" keys, and
 * its setters let code build one directly.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResponse implements Serializable {


    /**
     * Being a primitive int, it stays 0 when the JSON omits the key.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_msg")
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

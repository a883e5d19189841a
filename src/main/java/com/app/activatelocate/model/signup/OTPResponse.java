/*
 * Read-only result of an OTP call: status code, message code and a ResponseDataForOTP payload,
 * exposed only through getters.
 */
package com.app.activatelocate.model.signup;

public class OTPResponse {
    private int responseStatus;
    private String responseMsgCode;
    private ResponseDataForOTP responseData;

    public int getResponseStatus() { return responseStatus; }
    public String getResponseMsgCode() { return responseMsgCode; }
    public ResponseDataForOTP getResponseData() { return responseData; }
}

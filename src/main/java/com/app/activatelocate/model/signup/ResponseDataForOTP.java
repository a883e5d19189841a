/*
 * Holds the OTP text, exposed through a getter only.
 */
package com.app.activatelocate.model.signup;

public class ResponseDataForOTP {
    private String OTP;

    public String getOTP() { return OTP; }
}

/*
 * Reset and change-password bodies; passwords are non-null, while the other fields may be null.
 */
package com.app.activatelocate.model.forgetpassword

class ResetPasswordRequest(val mobile: String?, val password: String, val otp: String?)

class ChangePasswordRequest(val sessionToken: String?, val oldPassword: String, val newPassword: String)

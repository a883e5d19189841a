/*
 * Request with a type code and a mobile, Serializable so it can travel in an Intent extra.
 */
package com.app.activatelocate.model.forgetpassword

import java.io.Serializable

class ForgetPasswordRequest(val requestType: Int, val mobile: String?) : Serializable

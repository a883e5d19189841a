/*
 * Login body with credentials, device details and coordinates, all as nullable text.
 */
package com.app.activatelocate.model.login

class LogInRequestObject(
    val mobile: String?, val password: String?, val deviceToken: String?, val deviceId: String?,
    val deviceType: String?, val latitude: String?, val longitude: String?
)

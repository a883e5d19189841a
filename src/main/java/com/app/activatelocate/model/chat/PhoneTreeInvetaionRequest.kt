/*
 * Request body that carries just one phone value, which may be null.
 */
package com.app.activatelocate.model.chat

class PhoneTreeInvetaionRequest(val phone: String?)

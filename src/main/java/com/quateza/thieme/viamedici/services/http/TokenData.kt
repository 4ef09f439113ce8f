/*
 * Holds a nullable user name and scope as plain data fields.
 */
package com.quateza.thieme.viamedici.services.http

data class TokenData(val user_name: String?, val scope: String?)

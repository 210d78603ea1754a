/*
 * Holds the login endpoint path and the request keys for email and password.
 */
package com.velrizo.android.server.functions;

public class _Login {
	// kullanici giriş işlemi
    public static final String MAIL = "email";
    public static final String SIFRE = "password";
    public static final String FUNCTION_NAME = "user/login";
}

/*
 * Declares one callback that starts a Facebook login from an access string.
 */
package com.velrizo.android.Impl;

public interface LoginWithFB {
	void loginToFacebook(String accessAuthority);
}

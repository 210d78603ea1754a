/*
 * Stand-in for the Facebook SDK 3 Graph API response.
 */
package com.facebook;

public class Response {
}

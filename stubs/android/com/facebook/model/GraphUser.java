/*
 * Stand-in for the Facebook SDK 3 Graph user.
 */
package com.facebook.model;

public interface GraphUser {
}

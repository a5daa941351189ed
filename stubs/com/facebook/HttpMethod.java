/*
 * Stand-in for com.facebook.HttpMethod of the Facebook SDK: how a GraphRequest is sent.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}

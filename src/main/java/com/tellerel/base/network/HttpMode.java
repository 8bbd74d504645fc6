/*
 * Lists the HTTP methods a request client can be set to use.
 */
package com.tellerel.base.network;

public enum HttpMode {
    GET,
    POST,
    PUT,
    DELETE;
}

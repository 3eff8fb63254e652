package com.mm.params;

/** A push request to a device: this phone's push token. */
public class PushRequest {
    public String token;
}

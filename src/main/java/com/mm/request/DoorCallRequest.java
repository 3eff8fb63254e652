package com.mm.request;

/**
 * A request to hang up the door call of {@link #target} (the calling station, as its push named it; null: none).
 */
public class DoorCallRequest {

    public String target;
}

package com.mm.request;

/**
 * A request to hang up the door call of {@link #target}.
 * Only the members LivePreviewFragment calls; its job (door calls) comes with a later issue.
 */
public class DoorCallRequest {

    public String target;
}

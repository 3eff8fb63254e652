package com.mm.logic.core.stream;

/**
 * The detail of a talk start: the SDK's error code when it failed.
 */
public class TalkResult {

    public int errorCode;
}

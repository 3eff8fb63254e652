// Stand-in of the play SDK's camera classes (com.mm.Api): a channel of a device reached directly
// (login + live stream); the stand-in PlayWindow opens it through the device SDK stand-in.
package com.mm.Api;

public class DirectBaseCamera extends Camera {
    public LoginParam loginParam = new LoginParam();
    /** 0-based channel number on the device. */
    public int channel;
    /** 2 main stream, 3 sub stream (passed to the SDK as is). */
    private int streamType = 2;

    public LoginParam getLoginParam() {
        return loginParam;
    }

    public int getChannel() {
        return channel;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}

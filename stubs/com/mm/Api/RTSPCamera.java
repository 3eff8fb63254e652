// Stand-in of the play SDK's camera classes (com.mm.Api): a cloud (RTSP) channel. The stand-in
// PlayWindow plays it through the simulated cloud's relay (Easy4IpComponentApi).
package com.mm.Api;

public class RTSPCamera extends Camera {
    private final String sn;
    private final int channelNum;
    private String psk;
    private boolean encrypt;
    /** 2 main stream, 3 sub stream. */
    private int streamType = 2;

    public RTSPCamera(String sn, int channelNum) {
        this.sn = sn;
        this.channelNum = channelNum;
    }

    public String getSn() {
        return sn;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}

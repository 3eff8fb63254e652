// Stand-in of the play SDK's camera classes (com.mm.Api): a cloud recording of a channel; the stand-in
// PlayWindow plays it as the simulated cloud (Easy4IpComponentApi) keeps it.
package com.mm.Api;

public class CloudRecordCamera extends RTSPCamera {
    /** Start and end of the recording (ms). */
    public final long startTime;
    public final long endTime;

    public CloudRecordCamera(String sn, int channelNum, long startTime, long endTime) {
        super(sn, channelNum);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

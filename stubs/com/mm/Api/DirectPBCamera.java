// Stand-in of the play SDK's camera classes (com.mm.Api): a device-playback camera: the recordings
// of a channel in a span; the stand-in PlayWindow plays them through the device SDK stand-in.
package com.mm.Api;

import com.company.NetSDK.NET_TIME;

public class DirectPBCamera extends DirectBaseCamera {
    /** The span to play. */
    public NET_TIME startTime;
    public NET_TIME endTime;
    /** Record type: 0 all, 1 alarm, 2 motion. */
    public int recordType;
}

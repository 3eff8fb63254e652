// Stand-in of the cloud server calls (com.cloud.buss): no cloud server can be had here; no account signs in yet.
package com.cloud.params;

import java.io.Serializable;

/** A device's firmware build and the build the cloud offers. */
public class DeviceVersion implements Serializable {

    private String softBuild;
    private String upgradeBuild;

    public String getSoftBuild() {
        return softBuild;
    }

    public String getUpgradeBuild() {
        return upgradeBuild;
    }
}

// Stand-in of the cloud-server calls (com.cloud.buss): a device's firmware builds, as UpGradeModule answers them.
package com.cloud.params;

import java.io.Serializable;

public class DeviceVersion implements Serializable {

    private final String softBuild;
    private final String upgradeBuild;

    public DeviceVersion(String softBuild, String upgradeBuild) {
        this.softBuild = softBuild;
        this.upgradeBuild = upgradeBuild;
    }

    /** The build the device runs. */
    public String getSoftBuild() {
        return softBuild;
    }

    /** The newest build the cloud offers for it. */
    public String getUpgradeBuild() {
        return upgradeBuild;
    }
}

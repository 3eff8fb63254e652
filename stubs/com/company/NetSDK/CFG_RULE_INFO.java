// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/** The head of one video analysis rule: its type (366 = tracking). */
public class CFG_RULE_INFO implements Serializable {
    public int dwRuleType;
}

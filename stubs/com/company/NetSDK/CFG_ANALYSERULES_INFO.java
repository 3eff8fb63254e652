// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Config "VideoAnalyseRule": up to maxRules rules. Rule i has its head in pRuleBuf[i] and its
 * body, whose class depends on the rule type, in pIvsRuleBuf[i].
 */
public class CFG_ANALYSERULES_INFO implements Serializable {
    public int nRuleCount;
    public CFG_RULE_INFO[] pRuleBuf;
    public Object[] pIvsRuleBuf;

    public CFG_ANALYSERULES_INFO(int maxRules) {
        pRuleBuf = new CFG_RULE_INFO[maxRules];
        for (int i = 0; i < maxRules; i++) {
            pRuleBuf[i] = new CFG_RULE_INFO();
        }
        pIvsRuleBuf = new Object[maxRules];
    }
}

// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Config "VideoAnalyseGlobal": the scene type in use and the scene types offered, each a
 * NUL-padded name of up to nameLength bytes.
 */
public class CFG_ANALYSEGLOBAL_INFO implements Serializable {
    public byte[] szSceneType;
    public byte[][] szSceneTypeList;

    public CFG_ANALYSEGLOBAL_INFO(int sceneTypeCount, int nameLength) {
        szSceneType = new byte[nameLength];
        szSceneTypeList = new byte[sceneTypeCount][nameLength];
    }
}

/*
 * Lists every event type a message may carry.
 */
package com.mm.android.mobilecommon.entity.message;

/** The event types of the cloud messages, under the names the cloud sends. */
public enum MessageType {
    /**
     * valueOf matches names exactly and is case-sensitive, throwing IllegalArgumentException for
     * any other text, so each constant must keep the cloud's exact spelling, such as pm25Abnormal.
     */
    lowPower, alarmPIR, moveAlarm, noMoveAlarm, electricity, wireLessDevLowPower, alkElec, litElec, magnetomerAlarm,
    objectMoved, sensorAbnormal, openDoorAbnormal, engineOpenedDoor, beOpenedDoor, pressTheDoor, urgencyAlarm,
    waterAlarm, faultAlarm, checkAlarm, smokeAlarm, electricAbnormal, wirelessSignal, fireAlarm, batteryAbnormal,
    highTemAbnormal, lowTemAbnormal, highHumAbnormal, lowHumAbnormal, pm25Abnormal, vocAbnormal, videoMotion,
    mobileDetect, noZigbeeAir, human, cloudStorageStrategyExpire, deviceShare, notOpenedDoor, hoveringAlarm,
    hijackAlarm, callEvent
}

/*
 * Chooses drawable resource ids for message cover images and builds localized message titles from
 * a message's event type, device type, device name and channel id. Every method is static and
 * keeps no state. Each method tests its input against MessageType enum names or DeviceInfo.Type
 * values in an if/else chain and falls back to a default. The defaults are a small default cover,
 * a generic unknown-alarm string, "error", or an empty string. Both getMessageTitle overloads
 * delegate to buildMessageTitle, which calls ChannelResolver only for the two door events whose
 * wording depends on the channel.
 */
package com.mm.android.messagemodule.cover;

import android.content.Context;
import android.text.TextUtils;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.util.ChannelResolver;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.MessageInfo;
import com.mm.android.mobilecommon.entity.message.MessageType;

public class MessageCoverHelper {

    /**
     * Works in two independent stages, so the device type takes priority over the event type.
     * First, a PIR-style event (lowPower, alarmPIR, moveAlarm, noMoveAlarm) swaps the default for
     * the PIR cover. Then the device-type chain overwrites that choice whenever the device type
     * matches. For example, eventType "moveAlarm" with the WD1 value returns the wd1 cover. The
     * same event with an unrecognised device type keeps the PIR cover.
     */
    public static int getCoverByDeviceType(String eventType, String deviceType) {
        // This is returned when neither the event type nor the device type matches, including when
        // both are null. Every comparison calls equals or equalsIgnoreCase on the constant side,
        // so a null argument only fails the match.
        int cover = R.drawable.message_module_common_defaultcover_small;
        if (MessageType.lowPower.name().equalsIgnoreCase(eventType)
                || MessageType.alarmPIR.name().equalsIgnoreCase(eventType)
                || MessageType.moveAlarm.name().equalsIgnoreCase(eventType)
                || MessageType.noMoveAlarm.name().equalsIgnoreCase(eventType)) {
            cover = R.drawable.message_module_message_cover_pir;
        }
        // This is a separate if, not an else-if of the event check, so a recognised device type
        // always replaces the PIR cover chosen above. Model values such as WD1 are matched
        // case-sensitively with equals. Generic category values such as MAGNETOMER are matched
        // with equalsIgnoreCase, so each cover accepts either the model value or the category
        // value.
        if (DeviceInfo.Type.WD1.getValue().equals(deviceType)
                || DeviceInfo.Type.MAGNETOMER.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_wd1;
        } else if (DeviceInfo.Type.WM1.getValue().equals(deviceType)
                || DeviceInfo.Type.WM2.getValue().equals(deviceType)
                || DeviceInfo.Type.MOBILESENSOR.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_wm1;
        } else if (DeviceInfo.Type.WP2.getValue().equals(deviceType)
                || DeviceInfo.Type.DEFENCE.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_wp2;
        } else if (DeviceInfo.Type.WP3.getValue().equals(deviceType)
                || DeviceInfo.Type.CURTAINSENSOR.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_wp3;
        } else if (DeviceInfo.Type.WE1.getValue().equals(deviceType)
                || DeviceInfo.Type.URGENCYBUTTON.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_we1;
        } else if (DeviceInfo.Type.LOCK.getValue().equals(deviceType)
                || DeviceInfo.Type.SMARTLOCK.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_lock;
        } else if (DeviceInfo.Type.WL1.getValue().equals(deviceType)
                || DeviceInfo.Type.WATERDETECTOR.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_wl1;
        } else if (DeviceInfo.Type.WS1.getValue().equals(deviceType)
                || DeviceInfo.Type.SMOKEDETECTOR.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_ws1;
        } else if (DeviceInfo.Type.SAK923.getValue().equalsIgnoreCase(deviceType)
                || DeviceInfo.Type.SmokeAlarmDetector.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_firedetector;
        } else if (DeviceInfo.Type.GASK9A.getValue().equalsIgnoreCase(deviceType)
                || DeviceInfo.Type.CombustibleGasDetector.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_module_message_cover_detector;
        } else if (DeviceInfo.Type.AD2.getValue().equalsIgnoreCase(deviceType)) {
            cover = R.drawable.message_cover_ad2;
        }
        return cover;
    }

    /**
     * The first branch whose MessageType name matches the alarm type case-insensitively wins. An
     * unmatched or null alarm type returns the small default cover. Unlike getCoverByDeviceType,
     * only the alarm type decides the image here.
     */
    public static int getCoverByAlarmType(String alarmType) {
        int cover = R.drawable.message_module_common_defaultcover_small;
        // All five battery and power event names share the single low-battery cover.
        if (MessageType.lowPower.name().equalsIgnoreCase(alarmType)
                || MessageType.electricity.name().equalsIgnoreCase(alarmType)
                || MessageType.wireLessDevLowPower.name().equalsIgnoreCase(alarmType)
                || MessageType.alkElec.name().equalsIgnoreCase(alarmType)
                || MessageType.litElec.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_pir_lowbattery;
        } else if (MessageType.moveAlarm.name().equalsIgnoreCase(alarmType)
                || MessageType.noMoveAlarm.name().equalsIgnoreCase(alarmType)
                || MessageType.alarmPIR.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_pir_alarm;
        } else if (MessageType.magnetomerAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_openddoor;
        } else if (MessageType.objectMoved.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_moving;
        } else if (MessageType.sensorAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_dismantle;
        } else if (MessageType.openDoorAbnormal.name().equalsIgnoreCase(alarmType)
                || MessageType.engineOpenedDoor.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_maliciousopen;
        } else if (MessageType.beOpenedDoor.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_open;
        } else if (MessageType.pressTheDoor.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_visitors;
        } else if (MessageType.urgencyAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_emergencyalarm;
        } else if (MessageType.waterAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_waterimmersion;
        } else if (MessageType.faultAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_fault;
        } else if (MessageType.checkAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_check;
        } else if (MessageType.smokeAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_cover_smoke;
        } else if (MessageType.electricAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_pir_electricleakage;
        } else if (MessageType.wirelessSignal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_pir_wirelessanomay;
        } else if (MessageType.fireAlarm.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_module_message_pir_firealarm;
        } else if (MessageType.batteryAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_mudule_message_pir_batteryanomay;
        } else if (MessageType.highTemAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_hightemperature;
        } else if (MessageType.lowTemAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_lowtemperature;
        } else if (MessageType.highHumAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_highhumidity;
        } else if (MessageType.lowHumAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_lowhumidity;
        } else if (MessageType.pm25Abnormal.name().equalsIgnoreCase(alarmType) || "pm2.5Abnormal".equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_abnormal;
        } else if (MessageType.vocAbnormal.name().equalsIgnoreCase(alarmType)) {
            cover = R.drawable.message_ad2_abnormal;
        }
        return cover;
    }

    /**
     * Returns the title already stored on the alarm message when there is one. TextUtils.isEmpty
     * treats both null and "" as missing, and in either case the title is built from the message's
     * device type, event type, device name and channel id. A null context or null message returns
     * the literal "error" without touching the message.
     */
    public static String getMessageTitle(Context context, AlarmMessage message) {
        String title = "error";
        if (context != null && message != null) {
            title = message.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = buildMessageTitle(context, message.getDeviceType(), message.getEventType(), message.getDeviceName(), message.getChannelId());
            }
        }
        return title;
    }

    /**
     * Never reads a stored title: it always builds the title from the message fields. It returns
     * "error" for a null context or null message, just like the AlarmMessage overload.
     */
    public static String getMessageTitle(Context context, MessageInfo message) {
        return (context != null && message != null) ? buildMessageTitle(context, message.getDeviceType(), message.getEventType(), message.getDeviceName(), message.getChannelId()) : "error";
    }

    /**
     * Resolves a string resource for the first event type that matches case-insensitively. Only
     * the door-open events consult the channel id, and only a few templates use the device name as
     * a format argument. The outer null check on context is repeated here, so a direct caller with
     * a null context also gets "error" instead of an exception.
     */
    private static String buildMessageTitle(Context context, String deviceType, String eventType, String deviceName, String channelId) {
        String title = "error";
        if (context != null) {
            // Seeds the result with the unknown-alarm string, so an unrecognised or null event
            // type still produces a readable title rather than "error".
            title = context.getString(R.string.message_msgtype_unknownalarm);
            if (MessageType.alarmPIR.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_alarmpir);
            } else if (MessageType.videoMotion.name().equalsIgnoreCase(eventType) || MessageType.mobileDetect.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_videomotion);
            } else if (MessageType.lowPower.name().equalsIgnoreCase(eventType) || MessageType.wireLessDevLowPower.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_wirelessdevlowpower);
            } else if (MessageType.moveAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_movealarm);
            } else if (MessageType.noMoveAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_nomovealarm);
            } else if (MessageType.noZigbeeAir.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_nozigbeeair);
            } else if (MessageType.magnetomerAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_magnetomeralarm);
            } else if (MessageType.objectMoved.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_objectmoved);
            } else if (MessageType.sensorAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_sensorabnormal);
            } else if (MessageType.human.name().equalsIgnoreCase(eventType)) {
                // Human detection joins the video-motion text and the human-detect text directly,
                // with no separator between them. Any spacing must therefore come from the string
                // resources.
                title = context.getString(R.string.message_msgtype_videomotion) + context.getString(R.string.message_msgtype_humandetect);
            } else if (MessageType.openDoorAbnormal.name().equalsIgnoreCase(eventType)) {
                // When ChannelResolver classifies the channel id as a Channel category, the
                // malicious-open wording is used. Any other result, including whatever it returns
                // for a null id, falls back to the plain abnormal-open title.
                title = (ChannelResolver.resolve(channelId) == MessageInfo.Category.Channel) ? context.getString(R.string.message_title_malicious_open_the_door) : context.getString(R.string.message_msgtype_opendoorabnormal);
            } else if (MessageType.beOpenedDoor.name().equalsIgnoreCase(eventType)) {
                // For a Channel category, deviceName is passed as the format argument of the
                // someone-came-home template. Otherwise the fixed been-opened title is used and
                // deviceName is ignored.
                title = ((ChannelResolver.resolve(channelId)) == MessageInfo.Category.Channel) ? context.getString(R.string.message_title_someone_gohome, deviceName) : context.getString(R.string.message_msgtype_beopeneddoor);
            } else if (MessageType.pressTheDoor.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_pressthedoor);
            } else if (MessageType.urgencyAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_urgencyalarm);
            } else if (MessageType.waterAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_wateralarm);
            } else if (MessageType.faultAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_faultalarm);
            } else if (MessageType.checkAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_checkalarm);
            } else if (MessageType.smokeAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_smokealarm);
            } else if (MessageType.cloudStorageStrategyExpire.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_packageexpirationcontent);
            } else if (MessageType.deviceShare.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_deviceshare);
            } else if (MessageType.notOpenedDoor.name().equalsIgnoreCase(eventType)) {
                // The device name fills the template's placeholder. A null deviceName is passed to
                // getString's formatting as-is, and String.format renders it as "null".
                title = context.getString(R.string.message_title_someone_try_to_open_the_door, deviceName);
            } else if (MessageType.engineOpenedDoor.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_opend_by_the_key);
            } else if (MessageType.hoveringAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_someone_wandering_outerside_the_door);
            } else if (MessageType.hijackAlarm.name().equalsIgnoreCase(eventType)) {
                // Like the failed-open case above, the hijack title is formatted with deviceName.
                title = context.getString(R.string.message_title_someone_is_intimidated, deviceName);
            } else if (MessageType.callEvent.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_call_from_someone);
            } else if (MessageType.alkElec.name().equalsIgnoreCase(eventType)
                    || MessageType.litElec.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_low_power_of_equipment);
            } else if (MessageType.electricAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_electric_abnormal);
            } else if (MessageType.wirelessSignal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_wireless_signal);
            } else if (MessageType.fireAlarm.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_fire_alarm);
            } else if (MessageType.batteryAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_title_battery_abnormal);
            } else if (MessageType.highTemAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_abnormal_high_tem);
            } else if (MessageType.lowTemAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_abnormal_low_tem);
            } else if (MessageType.highHumAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_abnormal_high_hum);
            } else if (MessageType.lowHumAbnormal.name().equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_abnormal_low_hum);
            } else if (MessageType.vocAbnormal.name().equalsIgnoreCase(eventType)) {
                // VOC and PM2.5 (under either spelling) both produce the same air-quality title,
                // while the four temperature and humidity events above each have their own.
                title = context.getString(R.string.message_msgtype_abnormal_airquality);
            } else if (MessageType.pm25Abnormal.name().equalsIgnoreCase(eventType) || "pm2.5Abnormal".equalsIgnoreCase(eventType)) {
                title = context.getString(R.string.message_msgtype_abnormal_airquality);
            }
        }
        return title;
    }

    // Maps a device model name to the name of its generic device category.
    public static String toDeviceTypeName(String type) {
        // Returns an empty string for a null or unmatched type. Unlike getCoverByDeviceType, these
        // tests compare against the enum constant name() rather than getValue(). The input must
        // therefore be the model constant's name, in any case, and the result is the category
        // constant's name.
        String name = "";
        if (DeviceInfo.Type.WD1.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.MAGNETOMER.name();
        } else if (DeviceInfo.Type.WP2.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.DEFENCE.name();
        } else if (DeviceInfo.Type.WP3.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.CURTAINSENSOR.name();
        } else if (DeviceInfo.Type.WM1.name().equalsIgnoreCase(type)) {
            // WM1, WM2 and WR1 are three separate models that all collapse to the MOBILESENSOR
            // category name.
            name = DeviceInfo.Type.MOBILESENSOR.name();
        } else if (DeviceInfo.Type.WM2.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.MOBILESENSOR.name();
        } else if (DeviceInfo.Type.WR1.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.MOBILESENSOR.name();
        } else if (DeviceInfo.Type.WE1.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.URGENCYBUTTON.name();
        } else if (DeviceInfo.Type.LOCK.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.SMARTLOCK.name();
        } else if (DeviceInfo.Type.WL1.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.WATERDETECTOR.name();
        } else if (DeviceInfo.Type.WS1.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.SMOKEDETECTOR.name();
        } else if (DeviceInfo.Type.SAK923.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.SmokeAlarmDetector.name();
        } else if (DeviceInfo.Type.GASK9A.name().equalsIgnoreCase(type)) {
            name = DeviceInfo.Type.CombustibleGasDetector.name();
        }
        return name;
    }
}

package com.mm.android.messagemodule;

import com.mm.android.direct.gdmssphone.stanley.R;

/** The message module's resources: the app's own, under the names the module uses. */
public final class MessageModuleResource {

    public static final class drawable {
        public static final int message_ad2_abnormal = R.drawable.message_ad2_abnormal;
        public static final int message_ad2_highhumidity = R.drawable.message_ad2_highhumidity;
        public static final int message_ad2_hightemperature = R.drawable.message_ad2_hightemperature;
        public static final int message_ad2_lowhumidity = R.drawable.message_ad2_lowhumidity;
        public static final int message_ad2_lowtemperature = R.drawable.message_ad2_lowtemperature;
        public static final int message_cover_ad2 = R.drawable.message_cover_ad2;
        public static final int message_module_common_defaultcover_small = R.drawable.message_module_common_defaultcover_small;
        public static final int message_module_message_cover_check = R.drawable.message_module_message_cover_check;
        public static final int message_module_message_cover_detector = R.drawable.message_module_message_cover_detector;
        public static final int message_module_message_cover_dismantle = R.drawable.message_module_message_cover_dismantle;
        public static final int message_module_message_cover_emergencyalarm = R.drawable.message_module_message_cover_emergencyalarm;
        public static final int message_module_message_cover_fault = R.drawable.message_module_message_cover_fault;
        public static final int message_module_message_cover_firedetector = R.drawable.message_module_message_cover_firedetector;
        public static final int message_module_message_cover_lock = R.drawable.message_module_message_cover_lock;
        public static final int message_module_message_cover_maliciousopen = R.drawable.message_module_message_cover_maliciousopen;
        public static final int message_module_message_cover_moving = R.drawable.message_module_message_cover_moving;
        public static final int message_module_message_cover_open = R.drawable.message_module_message_cover_open;
        public static final int message_module_message_cover_openddoor = R.drawable.message_module_message_cover_openddoor;
        public static final int message_module_message_cover_pir = R.drawable.message_module_message_cover_pir;
        public static final int message_module_message_cover_smoke = R.drawable.message_module_message_cover_smoke;
        public static final int message_module_message_cover_visitors = R.drawable.message_module_message_cover_visitors;
        public static final int message_module_message_cover_waterimmersion = R.drawable.message_module_message_cover_waterimmersion;
        public static final int message_module_message_cover_wd1 = R.drawable.message_module_message_cover_wd1;
        public static final int message_module_message_cover_we1 = R.drawable.message_module_message_cover_we1;
        public static final int message_module_message_cover_wl1 = R.drawable.message_module_message_cover_wl1;
        public static final int message_module_message_cover_wm1 = R.drawable.message_module_message_cover_wm1;
        public static final int message_module_message_cover_wp2 = R.drawable.message_module_message_cover_wp2;
        public static final int message_module_message_cover_wp3 = R.drawable.message_module_message_cover_wp3;
        public static final int message_module_message_cover_ws1 = R.drawable.message_module_message_cover_ws1;
        public static final int message_module_message_pir_alarm = R.drawable.message_module_message_pir_alarm;
        public static final int message_module_message_pir_electricleakage = R.drawable.message_module_message_pir_electricleakage;
        public static final int message_module_message_pir_firealarm = R.drawable.message_module_message_pir_firealarm;
        public static final int message_module_message_pir_lowbattery = R.drawable.message_module_message_pir_lowbattery;
        public static final int message_module_message_pir_wirelessanomay = R.drawable.message_module_message_pir_wirelessanomay;
        public static final int message_mudule_message_pir_batteryanomay = R.drawable.message_mudule_message_pir_batteryanomay;
    }

    public static final class string {
        public static final int message_msgtype_abnormal_airquality = R.string.message_msgtype_abnormal_airquality;
        public static final int message_msgtype_abnormal_high_hum = R.string.message_msgtype_abnormal_high_hum;
        public static final int message_msgtype_abnormal_high_tem = R.string.message_msgtype_abnormal_high_tem;
        public static final int message_msgtype_abnormal_low_hum = R.string.message_msgtype_abnormal_low_hum;
        public static final int message_msgtype_abnormal_low_tem = R.string.message_msgtype_abnormal_low_tem;
        public static final int message_msgtype_alarmpir = R.string.message_msgtype_alarmpir;
        public static final int message_msgtype_beopeneddoor = R.string.message_msgtype_beopeneddoor;
        public static final int message_msgtype_checkalarm = R.string.message_msgtype_checkalarm;
        public static final int message_msgtype_deviceshare = R.string.message_msgtype_deviceshare;
        public static final int message_msgtype_faultalarm = R.string.message_msgtype_faultalarm;
        public static final int message_msgtype_humandetect = R.string.message_msgtype_humandetect;
        public static final int message_msgtype_magnetomeralarm = R.string.message_msgtype_magnetomeralarm;
        public static final int message_msgtype_movealarm = R.string.message_msgtype_movealarm;
        public static final int message_msgtype_nomovealarm = R.string.message_msgtype_nomovealarm;
        public static final int message_msgtype_nozigbeeair = R.string.message_msgtype_nozigbeeair;
        public static final int message_msgtype_objectmoved = R.string.message_msgtype_objectmoved;
        public static final int message_msgtype_opendoorabnormal = R.string.message_msgtype_opendoorabnormal;
        public static final int message_msgtype_packageexpirationcontent = R.string.message_msgtype_packageexpirationcontent;
        public static final int message_msgtype_pressthedoor = R.string.message_msgtype_pressthedoor;
        public static final int message_msgtype_sensorabnormal = R.string.message_msgtype_sensorabnormal;
        public static final int message_msgtype_smokealarm = R.string.message_msgtype_smokealarm;
        public static final int message_msgtype_unknownalarm = R.string.message_msgtype_unknownalarm;
        public static final int message_msgtype_urgencyalarm = R.string.message_msgtype_urgencyalarm;
        public static final int message_msgtype_videomotion = R.string.message_msgtype_videomotion;
        public static final int message_msgtype_wateralarm = R.string.message_msgtype_wateralarm;
        public static final int message_msgtype_wirelessdevlowpower = R.string.message_msgtype_wirelessdevlowpower;
        public static final int message_title_battery_abnormal = R.string.message_title_battery_abnormal;
        public static final int message_title_call_from_someone = R.string.message_title_call_from_someone;
        public static final int message_title_electric_abnormal = R.string.message_title_electric_abnormal;
        public static final int message_title_fire_alarm = R.string.message_title_fire_alarm;
        public static final int message_title_low_power_of_equipment = R.string.message_title_low_power_of_equipment;
        public static final int message_title_malicious_open_the_door = R.string.message_title_malicious_open_the_door;
        public static final int message_title_opend_by_the_key = R.string.message_title_opend_by_the_key;
        public static final int message_title_someone_gohome = R.string.message_title_someone_gohome;
        public static final int message_title_someone_is_intimidated = R.string.message_title_someone_is_intimidated;
        public static final int message_title_someone_try_to_open_the_door = R.string.message_title_someone_try_to_open_the_door;
        public static final int message_title_someone_wandering_outerside_the_door = R.string.message_title_someone_wandering_outerside_the_door;
        public static final int message_title_wireless_signal = R.string.message_title_wireless_signal;
    }
}

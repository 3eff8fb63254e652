package com.mm.android.messagemodule.util;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.message.MessageInfo;

/** Tells what a message's channel id names: a channel number, or (none) the device itself. */
public class ChannelResolver {

    public static MessageInfo.Category resolve(String channelId) {
        return !TextUtils.isEmpty(channelId) && TextUtils.isDigitsOnly(channelId)
                ? MessageInfo.Category.Channel : MessageInfo.Category.Device;
    }
}

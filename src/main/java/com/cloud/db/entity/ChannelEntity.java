package com.cloud.db.entity;

import com.mm.model.Channel;

import java.io.Serializable;

/**
 * A channel of a cloud account's device (a row of the cloud cache).
 * Only the members LivePreviewFragment calls; its job (cloud devices) comes with a later issue.
 */
public class ChannelEntity implements Serializable {

    private int id;
    private String deviceSN;
    private int num;
    private String name;
    /** 2 = the channel has an active cloud storage package. */
    private int cloudState;

    public int getId() {
        return id;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getCloudState() {
        return cloudState;
    }

    /** The channel as the app's channel record: id = row id + 1000000. */
    public Channel toChannel() {
        Channel channel = new Channel();
        channel.setId(id + 1000000);
        channel.setNum(num);
        channel.setName(name);
        return channel;
    }
}

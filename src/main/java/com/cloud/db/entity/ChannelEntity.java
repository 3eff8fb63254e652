/*
 * Carries one cached channel row between ChannelDao, Android components and the app's Channel
 * model. ChannelDao fills it through the setters, Parcelable and Serializable let it travel in
 * intents and bundles, and toChannel converts it. writeToParcel and CREATOR have to handle the
 * fields in the same order: id, serial, number, name, cloud state.
 */
package com.cloud.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.mm.model.Channel;

import java.io.Serializable;

/**
 * A channel of a cloud account's device (a row of the cloud cache).
 * DeviceListTask writes these rows from the cloud's device list.
 */
public class ChannelEntity implements Serializable, Parcelable {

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

    public void setCloudState(int cloudState) {
        this.cloudState = cloudState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match createFromParcel; changing one without the other shifts every
        // later value.
        out.writeInt(id);
        out.writeString(deviceSN);
        out.writeInt(num);
        out.writeString(name);
        out.writeInt(cloudState);
    }

    public static final Creator<ChannelEntity> CREATOR = new Creator<ChannelEntity>() {
        @Override
        public ChannelEntity createFromParcel(Parcel in) {
            ChannelEntity channel = new ChannelEntity();
            channel.id = in.readInt();
            channel.deviceSN = in.readString();
            channel.num = in.readInt();
            channel.name = in.readString();
            channel.cloudState = in.readInt();
            return channel;
        }

        @Override
        public ChannelEntity[] newArray(int size) {
            return new ChannelEntity[size];
        }
    };

    /** The channel as the app's channel record: id = row id + 1000000. */
    public Channel toChannel() {
        Channel channel = new Channel();
        // Row 7 becomes channel 1000007; the serial number and cloud state are not carried into
        // the Channel.
        channel.setId(id + 1000000);
        channel.setNum(num);
        channel.setName(name);
        return channel;
    }
}

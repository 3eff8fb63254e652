package com.mm.logic.service.qrcode;

import com.mm.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The device card: the devices the user shares (at most 10), as the text of a QR code. */
public class QrCodeManager {

    private static final QrCodeManager instance = new QrCodeManager();

    public static QrCodeManager getInstance() {
        return instance;
    }

    /** A JSON array of each device's name, address, port, user name and channel count (no password). */
    public String createQrCode(List<DeviceInfo> devices) {
        JSONArray card = new JSONArray();
        try {
            for (DeviceInfo device : devices) {
                card.put(new JSONObject().put("name", device.getDeviceName()).put("address", device.getAddress())
                        .put("port", device.getPort()).put("user", device.getUserName())
                        .put("channels", device.getChannelCount()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return card.toString();
    }
}

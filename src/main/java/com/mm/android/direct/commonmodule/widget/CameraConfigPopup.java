package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.logic.remote.config.DeviceConfig;
import com.mm.model.DeviceInfo;

/**
 * The encode settings (frame rate, bit rate) of a channel's main (2) or sub (3) stream, shown in
 * the given content view: loadConfig reads them from the device, its save button writes them back.
 */
public class CameraConfigPopup {

    /** On the main thread: onLoadResult only when loading failed (the code); onSaveResult 0 ok, else the code. */
    public interface Listener {

        void onLoadResult(int code);

        void onSaveResult(int code);
    }

    private static final String CMD = "Encode";

    private final DeviceInfo device;
    private final int channel;
    private final int streamType;
    private final EditText frameRate;
    private final EditText bitRate;
    private Listener listener;
    private CFG_ENCODE_INFO config;

    public CameraConfigPopup(Context context, DeviceInfo device, int channel, int streamType, View content) {
        this.device = device;
        this.channel = channel;
        this.streamType = streamType;
        frameRate = (EditText) content.findViewById(R.id.frame_rate);
        bitRate = (EditText) content.findViewById(R.id.bit_rate);
        frameRate.setText("");
        bitRate.setText("");
        content.findViewById(R.id.frame_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
    }

    /** null stops the answers still to come. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadConfig() {
        DeviceConfig.get(device, CMD, channel, new CFG_ENCODE_INFO(), new DeviceConfig.Result<CFG_ENCODE_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_ENCODE_INFO cfg) {
                if (error != 0) {
                    if (listener != null) {
                        listener.onLoadResult(error);
                    }
                    return;
                }
                config = cfg;
                frameRate.setText(String.valueOf(format().nFrameRate));
                bitRate.setText(String.valueOf(format().nBitRate));
            }
        });
    }

    /** Writes the shown values into the stream's settings on the device (nothing before they are loaded). */
    private void saveConfig() {
        if (config == null) {
            return;
        }
        CFG_VIDEO_FORMAT format = format();
        format.nFrameRate = number(frameRate, format.nFrameRate);
        format.nBitRate = number(bitRate, format.nBitRate);
        DeviceConfig.set(device, CMD, channel, config, new DeviceConfig.Result<CFG_ENCODE_INFO>() {
            @Override
            public void done(int error, LoginHandle login, CFG_ENCODE_INFO cfg) {
                if (listener != null) {
                    listener.onSaveResult(error);
                }
            }
        });
    }

    private CFG_VIDEO_FORMAT format() {
        return streamType == 2 ? config.stuMainStream : config.stuExtraStream;
    }

    /** The field's number; an empty field keeps the old value. */
    private static int number(EditText field, int old) {
        String text = field.getText().toString().trim();
        return text.isEmpty() ? old : Integer.parseInt(text);
    }
}

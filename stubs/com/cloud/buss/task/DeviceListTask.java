// Stand-in of the cloud-server calls (com.cloud.buss): asks the simulated cloud (Easy4IpComponentApi) for the account's devices.
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the account's device list from the cloud and writes it into the local cache
 * (DeviceDao/ChannelDao of the user): new and changed devices are stored with their channels and
 * each channel's cloud storage state (2 = an active package), devices the account no longer has
 * are deleted. The result (20000 ok, 40004 invalid token) goes to the callback on the
 * main thread.
 */
public class DeviceListTask extends AsyncTask<String, Void, Integer> {

    public interface DeviceListCallBack {
        void deviceListResult(int result);
    }

    private final Context context;
    private final String user;
    private final String token;
    private final DeviceListCallBack callBack;

    public DeviceListTask(Context context, String user, String token, DeviceListCallBack callBack) {
        this.context = context.getApplicationContext();
        this.user = user;
        this.token = token;
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject answer = new JSONObject(Easy4IpComponentApi.instance().GetDeviceList(token));
            int result = answer.getInt("Result");
            if (result != Easy4IpComponentApi.RESULT_OK) {
                return result;
            }
            DeviceDao deviceDao = DeviceDao.getInstance(context, user);
            ChannelDao channelDao = ChannelDao.getInstance(context, user);
            JSONArray devices = answer.getJSONArray("Devices");
            Set<String> kept = new HashSet<String>();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject entry = devices.getJSONObject(i);
                DeviceEntity device = new DeviceEntity();
                device.setSN(entry.getString("SN"));
                device.setDeviceName(entry.getString("Name"));
                device.setDevPlatform(entry.getInt("Platform"));
                device.setDoor(entry.getBoolean("Door"));
                device.setCapacity(entry.getString("Capacity"));
                device.setPassWord(entry.getString("PassWord"));
                deviceDao.saveDevice(device);
                kept.add(device.getSN());
                JSONArray channels = entry.getJSONArray("Channels");
                JSONArray packages = new JSONObject(Easy4IpComponentApi.instance().GetCloudPackage(device.getSN(), 0, ""))
                        .optJSONArray("Channels");
                for (int c = 0; c < channels.length(); c++) {
                    ChannelEntity channel = channelDao.getChannelBySNAndNum(device.getSN(), c);
                    if (channel == null) {
                        channel = new ChannelEntity();
                        channel.setDeviceSN(device.getSN());
                        channel.setNum(c);
                    }
                    channel.setName(channels.getString(c));
                    JSONObject bought = packages == null ? null : packages.getJSONObject(c).getJSONArray("Package").getJSONObject(0);
                    channel.setCloudState(bought != null && bought.getInt("Condition") == 1 ? 2 : 0);
                    channelDao.updateChannel(channel);
                }
            }
            for (DeviceEntity device : deviceDao.getDeviceList()) {
                forget(device, kept, deviceDao, channelDao);
            }
            for (DeviceEntity device : deviceDao.getDoorDeviceList()) {
                forget(device, kept, deviceDao, channelDao);
            }
            return result;
        } catch (JSONException e) {
            return Easy4IpComponentApi.RESULT_TOKEN_INVALID;
        }
    }

    private static void forget(DeviceEntity device, Set<String> kept, DeviceDao deviceDao, ChannelDao channelDao) {
        if (!kept.contains(device.getSN())) {
            deviceDao.deleteById(device.getId());
            channelDao.deleteBySn(device.getSN());
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        callBack.deviceListResult(result);
    }
}

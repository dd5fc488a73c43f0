/*
 * Builds one UserStatistics report from device, account, channel, screen, network and CPU details
 * plus every usage row from UserManager's statistics cursor, then posts it synchronously through
 * UploadStatisticsApi. Rows are cleared up to the last serial number read only when the server
 * answers with status "000000", so a failed upload keeps them for the next attempt. A device id is
 * chosen once and saved in preferences for later reports. With no stored rows nothing is sent and
 * the call counts as a success.
 */
package app.core;

import app.PrefKeys;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.net.bean.UploadStatisticsRequestBean;
import com.evmenia.vssq.net.bean.UploadStatisticsResponseBean;
import com.evmenia.vssq.net.bean.UserStatistics;
import com.umeng.message.PushAgent;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class StatisticsUploader {

    private static final String TAG = StatisticsUploader.class.getSimpleName();

    /**
     * 上传用户统计信息
     *
     * @return 是否上传成功
     */
    public boolean uploadStatistics() {
        UserStatistics userStatistics = new UserStatistics();
        userStatistics.setDeviceid(DeviceInfo.getDeviceId());

        // With no signed-in user the account id falls back to the literal "default".
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (null == userInfo) {
            userStatistics.setAccountid("default");
        } else {
            userStatistics.setAccountid(userInfo.getGodin_id());
        }

        // The date is the current epoch time in milliseconds, sent as a decimal string.
        userStatistics.setDate(System.currentTimeMillis() + "");

        UserStatistics.OsInfo osInfo = new UserStatistics.OsInfo();
        osInfo.setOs_version(Build.VERSION.RELEASE);
        osInfo.setOs(Build.MODEL);
        osInfo.setMac(DeviceInfo.getMacAddress());
        // A device id saved earlier wins; otherwise one is derived below and saved, so it stays
        // stable across reports.
        String oldDeviceId = StatsReporter.getValue(PrefKeys.DeviceKeys.FILE, PrefKeys.DeviceKeys.KEY, "");
        if (TextUtils.isEmpty(oldDeviceId)) {
            String deviceId = DeviceInfo.getDeviceId();
            // An empty or all-zero id from DeviceInfo is replaced by the MAC address, or by
            // Hashing.generateId() when that is empty too, and then hashed with "_" prefixed.
            if (StringUtils.isEmpty(deviceId) || "000000000000000".equals(deviceId)) {
                String macAddr = DeviceInfo.getMacAddress();
                deviceId = TextUtils.isEmpty(macAddr) ? Hashing.generateId() : macAddr;
                deviceId = Hashing.hash("_" + deviceId, "com.evmenia.vssq");
                if (!TextUtils.isEmpty(deviceId)) {
                    osInfo.setDevice_id(deviceId);
                }
                // Stored even when the hash came back empty, in which case the next call runs this
                // derivation again.
                StatsReporter.putValue(PrefKeys.DeviceKeys.FILE, PrefKeys.DeviceKeys.KEY, deviceId);
            } else {
                // A usable id from DeviceInfo is sent as is and is not saved.
                osInfo.setDevice_id(deviceId);
            }
        } else {
            osInfo.setDevice_id(oldDeviceId);
        }

        userStatistics.setOs_info(osInfo);

        userStatistics.setVersioncode(SettingsApplication.getInstance().getVersionCode());
        String channel = PushAgent.getInstance(SettingsApplication.getInstance()).getMessageChannel();
        if (TextUtils.isEmpty(channel)) {
            userStatistics.setChannel("godinsec");
        } else {
            userStatistics.setChannel(channel);
        }
        int[] screenSize = DeviceInfo.getScreenSize(SettingsApplication.getInstance());
        // The second element comes first: an array {1080, 1920} gives "1920*1080".
        userStatistics.setResolution(screenSize[1] + "*" + screenSize[0]);
        DeviceInfo.NetworkState network = DeviceInfo.getNetworkInfo(SettingsApplication.getInstance());
        // Without network info the access, network type and subtype fields stay unset.
        if (null != network) {
            userStatistics.setAccess(network.getAccess());
            userStatistics.setNetwork_type(network.getNetworkType());
            userStatistics.setSubtype(network.getSubtype());
        }
        userStatistics.setCpu(DeviceInfo.getCpuInfo());
        userStatistics.setOperators(DeviceInfo.getOperators(SettingsApplication.getInstance()));
        userStatistics.setVersion(1);

        Cursor cursor = UserManager.getInstance().getStatisticsCursor();
        int upSerialNum = 0;

        if (null != cursor && cursor.getCount() > 0) {
            // Sized from getCount() before reading, with one Data per row.
            UserStatistics.Data[] datas = new UserStatistics.Data[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                datas[i] = new UserStatistics.Data();
                datas[i].setSerial_number(cursor.getInt(cursor.getColumnIndex("serial_number")));
                datas[i].setPackage_name(cursor.getString(cursor.getColumnIndex("package_name")));
                datas[i].setPagename(cursor.getString(cursor.getColumnIndex("pagename")));
                datas[i].setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
                datas[i].setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
                // Ends up holding the last row's serial number, which bounds what gets cleared
                // after a successful upload.
                upSerialNum = datas[i].getSerial_number();
                ++i;
            }
            userStatistics.setData(datas);
            if (null != cursor) {
                cursor.close();
            }

            UploadStatisticsRequestBean uploadStatisticsRequestBean = new UploadStatisticsRequestBean(
                    DeviceInfo.getDeviceId(), SettingsApplication.getInstance().getVersionCode(), userStatistics);
            ApiClient api = new ApiClient();
            Call<UploadStatisticsResponseBean> call = api.create(VssqApi.UploadStatisticsApi.class).uploadStatistics(uploadStatisticsRequestBean);
            try {
                // execute() blocks the calling thread until the server replies or an IOException
                // is thrown.
                Response<UploadStatisticsResponseBean> response = call.execute();
                if (null != response && response.isSuccessful()) {
                    UploadStatisticsResponseBean body = response.body();
                    if (null != body && null != body.getHead()) {
                        // Only status "000000" counts as success; any other code leaves the rows
                        // stored.
                        if ("000000".equals(body.getHead().getStatuscode())) {
                            UserManager.getInstance().clearStatisticsUpTo(upSerialNum);
                            return true;
                        } else {
                            if (!StringUtils.isEmpty(body.getHead().getStatuscode())) {
                                // A non-empty failure code becomes part of the event name; for
                                // example, a code "E1" reports
                                // "NetProtocolEvent_UploadStatistics_E1".
                                EventReporter.getInstance().report("NetProtocolEvent_UploadStatistics_" + body.getHead().getStatuscode());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached on an HTTP error, a missing body or head, a non-success code, or an
            // IOException.
            return false;
        } else {
            if (null != cursor) {
                cursor.close();
            }
            // No rows means there is nothing to send, and this is reported as success.
            return true;
        }
    }


}

/*
 * Upload of one UserStatistics record, wrapped with the device id and the int version code it
 * comes from.
 */
package com.evmenia.vssq.net.bean;

public class UploadStatisticsRequestBean {
    private String deviceid;
    private int versioncode;
    private UserStatistics statistics;

    public UploadStatisticsRequestBean(String deviceid, int versioncode, UserStatistics statistics) {
        this.deviceid = deviceid;
        this.versioncode = versioncode;
        this.statistics = statistics;
    }
}

/*
 * One statistics record for upload: device and account ids, a date, an OsInfo, the version code
 * and channel, several device strings (resolution, access, network_type, subtype, cpu, operators),
 * an int version, and an array of Data entries, each naming a package and page with start and end
 * times. It is filled only through setters, and serial_number is the one value the shown code can
 * read back.
 */
package com.evmenia.vssq.net.bean;

public class UserStatistics {
    /**
     * deviceid here and device_id inside OsInfo are set independently, and nothing keeps the two
     * equal.
     */
    private String deviceid;
    private String accountid;
    private String date;
    private OsInfo os_info;
    /**
     * versioncode and version are separate ints, and nothing here ties one to the other.
     */
    private int versioncode;
    private String channel;
    private String resolution;
    private String access;
    private String network_type;
    private String subtype;
    private String cpu;
    private String operators;
    private int version;
    /**
     * setData stores the array as given without copying it, so the caller's later writes to the
     * array show through.
     */
    private Data[] data;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOs_info(OsInfo os_info) {
        this.os_info = os_info;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    /**
     * Device and OS details, nested as their own object inside the record.
     */
    public static class OsInfo {
        private String os_version;
        private String os;
        private String mac;
        private String device_id;

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }

    public static class Data {
        /**
         * The only field with a getter, so it is the one value readable from a Data entry once
         * built.
         */
        private int serial_number;
        private String package_name;
        /**
         * MonitorSysReceiver.report fills the same-named pagename column with ADDED or REMOVED
         * rather than a page name.
         */
        private String pagename;
        /**
         * Times are strings here; report writes its starttime and endtime columns as millisecond
         * counts turned into text.
         */
        private String starttime;
        private String endtime;

        public int getSerial_number() {
            return serial_number;
        }

        public void setSerial_number(int serial_number) {
            this.serial_number = serial_number;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setPagename(String pagename) {
            this.pagename = pagename;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}

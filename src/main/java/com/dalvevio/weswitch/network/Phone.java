/*
 * Holds one stored account profile: protocol version, credentials, uid, four server endpoints,
 * heartbeat and timeout values, and three key strings. selectAll loads every row of the phone
 * table through SceneHelper into Phone objects, each with its own nested Sevice instances for the
 * gateway, standby gateway, main and web endpoints. The three command methods pass values from
 * this profile or the caller to a new TDO and return the byte array it produces. getLogout_CMD2_0
 * reads uid, so uid should be set before that call.
 */
package com.dalvevio.weswitch.network;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Phone {
    private int proVersion;
    private String account;
    private String email;
    private String password;
    private long uid;
    /**
     * Four separate endpoints, each an ip, port and communication type.
     */
    private Sevice gatewaySevice;
    private Sevice standbyGatewaySevice;
    private Sevice sevice;
    private Sevice webSevice;
    private String globalKey;
    private String communicationKey;
    private String usingKey;
    /**
     * heartRound and timeout are copied from the database as stored, with no unit conversion.
     */
    private double heartRound;
    private long timeout;

    /**
     * Creates a new TDO on every call and hands it this whole Phone along with the activity and
     * pagerId.
     */
    public byte[] getLogin_CMD2_0(long xuliehao, Activity activity, int pagerId) {
        TDO scb = new TDO();
        return scb.getLogin_CMD2_0(xuliehao, activity, this, pagerId);
    }

    /**
     * Takes only uid from this profile. The key comes from the caller's argument, not from the
     * usingKey field.
     */
    public byte[] getLogout_CMD2_0(long xuliehao, byte[] using_key) {
        TDO scb = new TDO();
        return scb.getLogout_CMD_2_0(xuliehao, uid, using_key);
    }

    /**
     * Reads no field of this Phone; the sequence number and key pass straight through.
     */
    public byte[] getHeart_CMD2_0(long xuliehao, byte[] using_key) {
        TDO scb = new TDO();
        return scb.getHeart_CMD_2_0(xuliehao, using_key);
    }

    /**
     * Opens the database, reads every row of the phone table with no selection or ordering, and
     * closes the database and cursor before returning. An empty table gives an empty list.
     */
    public static ArrayList<Phone> selectAll(Activity activity) {
        Sevice gatewaySevice;
        Sevice standbyGatewaySevice;
        Sevice sevice;
        Sevice webSevice;
        ArrayList<Phone> phones = new ArrayList<>();
        Phone phone;
        SceneHelper sceneHelper = new SceneHelper(activity);
        SQLiteDatabase db = sceneHelper.getWritableDatabase();
        // The values below are looked up by name with getColumnIndex, so the order of this array
        // does not change which value each setter receives.
        String[] result_colums = new String[]{"_id",
                "proVersion", "account",
                "email", "password",
                "uid", "gatewaySevice_ip",
                "gatewaySevice_port",
                "gatewaySevice_communicationType",
                "standbyGatewaySevice_ip",
                "standbyGatewaySevice_port",
                "standbyGatewaySevice_communicationType",
                "sevice_ip", "sevice_port",
                "standbyGatewaySevice_port",
                "sevice_communicationType",
                "webSevice_ip",
                "webSevice_port",
                "heartRound", "timeout",
                "globalKey",
                "communicationKey",
                "usingKey"};
        Cursor cursor = db.query("phone", result_colums, null, null, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor starts before the first row, so this loop visits each row once,
            // starting with the first.
            while (cursor.moveToNext()) {
                // each phone gets its own service objects
                gatewaySevice = new Sevice();
                standbyGatewaySevice = new Sevice();
                sevice = new Sevice();
                webSevice = new Sevice();
                phone = new Phone();
                phone.setProVersion(cursor.getInt(cursor
                        .getColumnIndex("proVersion")));
                phone.setAccount(cursor.getString(cursor
                        .getColumnIndex("account")));
                phone.setEmail(cursor.getString(cursor
                        .getColumnIndex("email")));
                phone.setPassword(cursor.getString(cursor
                        .getColumnIndex("password")));
                phone.setUid(cursor.getLong(cursor
                        .getColumnIndex("uid")));
                gatewaySevice.setIp(cursor.getString(cursor
                        .getColumnIndex("gatewaySevice_ip")));
                gatewaySevice
                        .setPort(cursor.getInt(cursor
                                .getColumnIndex("gatewaySevice_port")));
                gatewaySevice
                        .setCommunicationType((cursor.getInt(cursor
                                .getColumnIndex("gatewaySevice_communicationType"))));
                phone.setGatewaySevice(gatewaySevice);
                standbyGatewaySevice
                        .setIp(cursor.getString(cursor
                                .getColumnIndex("standbyGatewaySevice_ip")));
                standbyGatewaySevice
                        .setPort(cursor.getInt(cursor
                                .getColumnIndex("standbyGatewaySevice_port")));
                standbyGatewaySevice
                        .setCommunicationType((cursor.getInt(cursor
                                .getColumnIndex("standbyGatewaySevice_communicationType"))));
                phone.setStandbyGatewaySevice(standbyGatewaySevice);
                sevice.setIp(cursor.getString(cursor
                        .getColumnIndex("sevice_ip")));
                sevice.setPort(cursor.getInt(cursor
                        .getColumnIndex("sevice_port")));
                sevice.setCommunicationType(cursor.getInt(cursor
                        .getColumnIndex("sevice_communicationType")));
                phone.setSevice(sevice);
                // The web endpoint receives only ip and port, so its communicationType keeps the
                // int default of 0.
                webSevice.setIp(cursor.getString(cursor
                        .getColumnIndex("webSevice_ip")));
                webSevice.setPort(cursor.getInt(cursor
                        .getColumnIndex("webSevice_port")));
                phone.setWebSevice(webSevice);
                phone.setHeartRound(cursor.getDouble(cursor
                        .getColumnIndex("heartRound")));
                phone.setTimeout(cursor.getLong(cursor
                        .getColumnIndex("timeout")));
                phone.setGlobalKey(cursor.getString(cursor
                        .getColumnIndex("globalKey")));
                phone.setCommunicationKey(cursor.getString(cursor
                        .getColumnIndex("communicationKey")));
                phone.setUsingKey(cursor.getString(cursor
                        .getColumnIndex("usingKey")));
                // Each row produces a new Phone, so the list holds one object per stored row, in
                // the order the query returns them.
                phones.add(phone);
            }
        }
        db.close();
        cursor.close();
        return phones;
    }

    public int getProVersion() {
        return proVersion;
    }

    public void setProVersion(int proVersion) {
        this.proVersion = proVersion;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getUid() {
        return uid;
    }

    /**
     * getLogout_CMD2_0 sends this value, so it must be set before building a logout command.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public Sevice getGatewaySevice() {
        return gatewaySevice;
    }

    public void setGatewaySevice(Sevice gatewaySevice) {
        this.gatewaySevice = gatewaySevice;
    }

    public Sevice getStandbyGatewaySevice() {
        return standbyGatewaySevice;
    }

    public void setStandbyGatewaySevice(Sevice standbyGatewaySevice) {
        this.standbyGatewaySevice = standbyGatewaySevice;
    }

    public Sevice getSevice() {
        return sevice;
    }

    public void setSevice(Sevice sevice) {
        this.sevice = sevice;
    }

    public Sevice getWebSevice() {
        return webSevice;
    }

    public void setWebSevice(Sevice webSevice) {
        this.webSevice = webSevice;
    }

    public String getGlobalKey() {
        return globalKey;
    }

    public void setGlobalKey(String globalKey) {
        this.globalKey = globalKey;
    }

    public String getCommunicationKey() {
        return communicationKey;
    }

    public void setCommunicationKey(String communicationKey) {
        this.communicationKey = communicationKey;
    }

    public String getUsingKey() {
        return usingKey;
    }

    public void setUsingKey(String usingKey) {
        this.usingKey = usingKey;
    }

    public double getHeartRound() {
        return heartRound;
    }

    public void setHeartRound(double heartRound) {
        this.heartRound = heartRound;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Prints every field, with the four endpoints expanded through Sevice.toString, for example
     * "Sevice [ip=..., port=..., communicationType=...]".
     */
    @Override
    public String toString() {
        return "Phone [proVersion=" + proVersion + ", account=" + account
                + ", email=" + email + ", password=" + password + ", uid="
                + uid + ", gatewaySevice=" + gatewaySevice
                + ", standbyGatewaySevice=" + standbyGatewaySevice
                + ", sevice=" + sevice + ", webSevice=" + webSevice
                + ", heartRound=" + heartRound + ", timeout=" + timeout
                + ", globalKey=" + globalKey + ", communicationKey="
                + communicationKey + ", usingKey=" + usingKey + "]";
    }

    /**
     * Plain holder for one endpoint. Its port and communicationType default to 0 and its ip to
     * null until set. selectAll creates four separate instances per Phone, so changing one
     * endpoint there does not affect another.
     */
    public static class Sevice {
        private String ip;
        private int port;
        private int communicationType;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getCommunicationType() {
            return communicationType;
        }

        public void setCommunicationType(int communicationType) {
            this.communicationType = communicationType;
        }

        @Override
        public String toString() {
            return "Sevice [ip=" + ip + ", port=" + port
                    + ", communicationType=" + communicationType + "]";
        }
    }
}

/*
 * Holds one sensor device's details as six strings, set together through the constructor or one at
 * a time through setters. toString prints all six values.
 */
package com.pritevo.anycam.model;

public class SensorDeviceModel {
    private String senid;   //设备id
    private String comname; //设备名字
    private String acode;   //设备地址
    private String tcode;   //设备类型
    private String senname; //传感器类型
    /**
     * Kept as a plain string like the other fields; nothing here parses or checks it.
     */
    private String pushflag;

    /**
     * Takes the six values in field order; because all are strings, swapping two arguments still
     * compiles, so callers must keep this order.
     */
    public SensorDeviceModel(String senid, String comname, String acode, String tcode, String senname, String pushflag) {
        this.senid = senid;
        this.comname = comname;
        this.acode = acode;
        this.tcode = tcode;
        this.senname = senname;
        this.pushflag = pushflag;
    }

    public String getSenid() {
        return senid;
    }

    public String getComname() {
        return comname;
    }

    public String getAcode() {
        return acode;
    }

    public String getTcode() {
        return tcode;
    }

    public String getSenname() {
        return senname;
    }

    public String getPushflag() {
        return pushflag;
    }

    public void setSenid(String senid) {
        this.senid = senid;
    }

    public void setComname(String comname) {
        this.comname = comname;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public void setSenname(String senname) {
        this.senname = senname;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    /**
     * Wraps each value in single quotes, and a null field prints as the text null, for example
     * senid='null'.
     */
    @Override
    public String toString() {
        return "SensorDeviceModel{" +
                "senid='" + senid + '\'' +
                ", comname='" + comname + '\'' +
                ", acode='" + acode + '\'' +
                ", tcode='" + tcode + '\'' +
                ", senname='" + senname + '\'' +
                ", pushflag='" + pushflag + '\'' +
                '}';
    }
}

package com.drarivel.bean;

/**
 * Plain holder for one inverter's display values, kept as the Strings the server sends.
 */
public class InverterItem {
    private String sn;
    private String name;
    private String power;
    private String status;
    private String eday;
    private String eTotal;
    private String errorMsg;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEday() {
        return eday;
    }

    public void setEday(String eday) {
        this.eday = eday;
    }

    public String geteTotal() {
        return eTotal;
    }

    public void seteTotal(String eTotal) {
        this.eTotal = eTotal;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

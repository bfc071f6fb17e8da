/*
 * Holds one station's display values as nine strings, all set together by the constructor, with a
 * getter and setter for each. Nothing here parses, checks or converts them, so figures such as
 * power or income stay in whatever text form the caller supplies.
 */
package com.drarivel.bean;

public class StationItem {
    private String stationName;
    private String stationId;

    /**
     * stationETotal and stationEDay are plain strings like the other fields, and no unit or number
     * format is fixed here.
     */
    private String stationETotal;
    private String stationEDay;
    private String stationDayIncome;
    private String stationCurrentPower;
    private String stationCapacity;
    private String stationTotalIncome;
    private String stationPic;
    /**
     * The arguments come in a different order from the field declarations: id, name, pic,
     * capacity, power, dayincome, totalincome, eday, etotal. Swapping two adjacent strings still
     * compiles, so callers must keep this order. No argument is checked, so any of them may be
     * null.
     */
    public StationItem(String id, String name, String pic,String capacity,
                       String power,String dayincome,String totalincome,
                       String eday,String etotal) {
        stationId = id;
        stationName = name;
        stationPic = pic;
        stationCapacity=capacity;
        stationCurrentPower=power;
        stationDayIncome=dayincome;
        stationTotalIncome=totalincome;
        stationEDay=eday;
        stationETotal=etotal;
    }

    public String getStationTotalIncome() {
        return stationTotalIncome;
    }

    public void setStationTotalIncome(String stationTotalIncome) {
        this.stationTotalIncome = stationTotalIncome;
    }

    public String getStationPic() {
        return stationPic;
    }

    public void setStationPic(String stationPic) {
        this.stationPic = stationPic;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationETotal() {
        return stationETotal;
    }

    public void setStationETotal(String stationETotal) {
        this.stationETotal = stationETotal;
    }

    public String getStationEDay() {
        return stationEDay;
    }

    public void setStationEDay(String stationEDay) {
        this.stationEDay = stationEDay;
    }

    public String getStationDayIncome() {
        return stationDayIncome;
    }

    public void setStationDayIncome(String stationDayIncome) {
        this.stationDayIncome = stationDayIncome;
    }

    public String getStationCurrentPower() {
        return stationCurrentPower;
    }

    public void setStationCurrentPower(String stationCurrentPower) {
        this.stationCurrentPower = stationCurrentPower;
    }

    public String getStationCapacity() {
        return stationCapacity;
    }

    public void setStationCapacity(String stationCapacity) {
        this.stationCapacity = stationCapacity;
    }
}

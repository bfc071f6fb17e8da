/*
 * Holds static values shared across screens: three fixed mode codes, plus mutable user, station,
 * location and channel fields that are empty or zero until assigned.
 */
package com.drarivel.utils;

public class Constants {

    public static final int MODE_QUICK_REGISTER=0;
    public static final int MODE_CREATE_STATION=1;
    public static final int MODE_ADD_DEVICE=2;
    public static String userId="";
    public static String loginName="";
    public static String stationId="";
    public static String stationName="";
    public static double currentLatitude=0;
    public static double currentLongitude=0;
    public static String ChannelId = "";
}

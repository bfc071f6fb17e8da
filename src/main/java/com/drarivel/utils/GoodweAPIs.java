/*
 * Wraps each server call of the mobile portal as a static method that builds an address under
 * API_URL, sends it through OkHttpUtil and reports back through a listener. Login and setUserInfo
 * post a form, and every other method sends a GET with its parameters in the query string. Login
 * parses the JSON reply itself and maps its loginFlag to LoginListener calls. Every other method
 * hands the raw reply text to a DataReceiveListener and leaves parsing to the caller. The chart
 * and energy calls first run OkHttpUtil.cancelAll, and several calls add the locale from
 * LocaleUtil and the position held in Constants.
 */
package com.drarivel.utils;

import com.drarivel.MyApplication;
import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.listener.LoginListener;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Goodwe接口合集
 */
public class GoodweAPIs {
    /**
     * Read once, when the class loads, from the portal.host system property, with the built-in
     * default used when the property is unset. Setting the property after the class has loaded
     * changes neither constant.
     */
    public static final String HOST = System.getProperty("portal.host", "http://203.0.113.10:801");
    /**
     * Each endpoint name is appended directly, e.g. "GetMapType" gives HOST +
     * "/Mobile/GetMapType", so a HOST ending in a slash would produce a double slash.
     */
    public static final String API_URL = HOST + "/Mobile/";

    /** Encodes text that the user types or scans for a query string or form. */
    public static String encode(String text) {
        try {
            // Percent-encodes in UTF-8 with spaces turned into '+', so "a b&c" becomes "a+b%26c"
            // and cannot split the query into extra parameters.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback of returning the text
            // unchanged is not reached in practice.
            return text;
        }
    }

    /**
     * 登录请求
     *
     * @param account  账户
     * @param password 密码
     * @param listener 接口回调
     */
    public static void Login(String account, String password, final LoginListener listener) {
        // The account and password go in a POST form, not in the address that logs and proxies keep.
        String url = API_URL + "LoginForNotification";
        // FormEncodingBuilder encodes each field itself, so account and password are added as
        // given, without encode(). deviceToken takes Constants.ChannelId as it stands when the
        // call is made.
        RequestBody form = new FormEncodingBuilder().add("username", account).add("password", password)
                .add("deviceToken", Constants.ChannelId).add("deviceType", "2").build();
        OkHttpUtil.post(url, form, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Every transport failure gives the same fixed text, and the exception itself is
                // not passed on.
                listener.onLoginFailed("Network Error!");
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        // The reply must be a JSON object with a string loginFlag. A malformed
                        // body or a missing key throws JSONException, which is handled below.
                        JSONObject jo = new JSONObject(response.toString());
                        String loginFlag = jo.getString("loginFlag");
                        // A flag of "0" passes userID and roleType on, e.g.
                        // {"loginFlag":"0","userID":"7","roleType":"1"} calls onLoginSuccess("7",
                        // "1"). Flags "1" and "2" give localized messages for an unknown user and
                        // a wrong password.
                        if (loginFlag.equals("0")) {
                            listener.onLoginSuccess(jo.getString("userID"), jo.getString("roleType"));
                        } else if (loginFlag.equals("1")) {
                            // The message comes from string resources through the application
                            // context, so its text follows the device language.
                            listener.onLoginFailed(MyApplication.getContext().getString(R.string.toast_login_user_not_exist));
                        } else if (loginFlag.equals("2")) {
                            listener.onLoginFailed(MyApplication.getContext().getString(R.string.toast_login_password_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed is reported with the same text as a
                        // transport failure, so the listener cannot tell the two apart.
                        listener.onLoginFailed("Network Error!");
                    }
                }
            }
        });
    }

    /**
     * 获取电站列表
     *
     * @param account  账户
     * @param listener 接口回调
     */
    public static void getMyStationList(String account, final DataReceiveListener listener) {
        // Only the account is encoded here, e.g. account "a b" gives
        // GetMyPowerStationByUser?userName=a+b.
        String url = API_URL + "GetMyPowerStationByUser?userName=" + encode(account);
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // The failure carries only the fixed word "error", so callers get no cause.
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                // The body text is passed on unparsed, and the listener must decode whatever
                // format the server returns.
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取地图类型
     *
     * @param listener 接口回调
     */
    public static void getMapType(final DataReceiveListener listener) {
        // This call takes no parameters, so the address is the same on every call.
        String url = API_URL + "GetMapType";
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取地图上电站数据
     *
     * @param account  账户
     * @param listener 接口回调
     */
    public static void getMapData(String account, final DataReceiveListener listener) {
        // The key is spelled username here but userName in getMyStationList; each is sent exactly
        // as written.
        String url = API_URL + "GetMapData?username=" + encode(account);
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 根据Id获取地图上电站数据
     *
     * @param id       电站id
     * @param listener 接口回调
     */
    public static void getMapDataById(String id, final DataReceiveListener listener) {
        // The station id is appended as given, without encode(), so it must already be safe in a
        // query string, such as a plain number.
        String url = API_URL + "GetMapDataByStationId?stationId=" + id;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取电站详情
     *
     * @param id       电站ID
     * @param listener 接口回调
     */
    public static void getStationDetail(String id, final DataReceiveListener listener) {
        // Uses the same stationId key as getMapDataById and getDeviceList, so one id value works
        // for all three calls.
        String url = API_URL + "GetMyPowerStationById?stationId=" + id;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取电站详情的线状图
     *
     * @param id       电站ID
     * @param date     查询日期
     * @param listener 接口回调
     */
    public static void getLineChart(String id, String date, final DataReceiveListener listener) {
        // cancelAll runs before this request is queued, so whatever it cancels cannot include the
        // request made here. Moving it after get() would change that.
        OkHttpUtil.cancelAll();
        // id and date are joined without encoding, e.g. id "12" gives
        // GetPacLineChart?stationId=12&date= followed by the date text. Both values must therefore
        // avoid characters such as '&' and spaces.
        String url = API_URL + "GetPacLineChart?stationId=" + id + "&date=" + date;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取电站详情的条形图
     *
     * @param id       电站ID
     * @param date     查询日期
     * @param scope    查询类型
     * @param listener 接口回调
     */
    public static void getBarChart(String id, String date, int scope, final DataReceiveListener listener) {
        // cancelAll runs before queuing, in the same order as in getLineChart and getEday.
        OkHttpUtil.cancelAll();
        // scope is an int turned into decimal text, e.g. id "12" with scope 2 gives
        // GetPowerBarChart?stationId=12&queryType=2&date= followed by the date text.
        String url = API_URL + "GetPowerBarChart?stationId=" + id + "&queryType=" + scope + "&date=" + date;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取发电量详情
     *
     * @param id       电站ID
     * @param date     查询日期
     * @param listener 接口回调
     */
    public static void getEday(String id, String date, final DataReceiveListener listener) {
        OkHttpUtil.cancelAll();
        // Takes the same unencoded stationId and date pair as getLineChart and sends it to
        // GetEDayForMobile.
        String url = API_URL + "GetEDayForMobile?stationId=" + id + "&date=" + date;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取该电站设备列表
     *
     * @param id       电站ID
     * @param listener 接口回调
     */
    public static void getDeviceList(String id, final DataReceiveListener listener) {
        // The station id is appended unencoded, as in the other station lookups.
        String url = API_URL + "GetMyDeviceListById?stationId=" + id;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取设备质保信息
     *
     * @param sn       设备序列号
     * @param listener 接口回调
     */
    public static void getWarrantyMessage(String sn, final DataReceiveListener listener) {
        // The serial number is encoded like the account, e.g. "AB 12/3" becomes AB+12%2F3.
        String url = API_URL + "QueryWarrantyMessageForSN?sn=" + encode(sn);
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param id       用户id
     * @param listener 接口回调
     */
    public static void getUserInfo(String id, final DataReceiveListener listener) {
        // The key is UserId with capitals, the same name as the form field in setUserInfo.
        String url = API_URL + "GetUserDetail?UserId=" + id;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 设置用户信息
     *
     * @param id       用户id
     * @param name     用户名
     * @param psw      密码
     * @param email    邮箱
     * @param listener 接口回调
     */
    public static void setUserInfo(String id, String name, String psw, String email, final DataReceiveListener listener) {
        // The password goes in a POST form, as at login.
        String url = API_URL + "UpdateUserDetail";
        // Language is "zh" or "en" from LocaleUtil. Every field, the password included, is
        // form-encoded, so no value needs encode() here.
        RequestBody form = new FormEncodingBuilder().add("UserId", id).add("UserName", name).add("Password", psw)
                .add("Email", email).add("Language", LocaleUtil.getLocale()).build();
        OkHttpUtil.post(url, form, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                // The reply is passed on raw, and the listener must read from it whether the
                // update took effect.
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 一键注册
     *
     * @param barcode  设备条形码
     * @param listener 接口回调
     */
    public static void quickRegister(String barcode, final DataReceiveListener listener) {
        // Only the barcode is encoded. Latitude and Longitude are whatever values Constants holds
        // when this line runs, turned into text by string concatenation.
        String url = API_URL + "OneClickRegister?BarCodeInfo=" + encode(barcode) + "&Language=" + LocaleUtil.getLocale() + "&Latitude=" + Constants.currentLatitude + "&Longitude=" + Constants.currentLongitude;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 创建电站
     *
     * @param id       用户id
     * @param barcode  设备条形码
     * @param listener 接口回调
     */
    public static void createPowerStation(String id, String barcode, final DataReceiveListener listener) {
        // Sends the same barcode, language and position fields as quickRegister, with UserId
        // placed first.
        String url = API_URL + "CreatePowerStation?UserId=" + id + "&BarCodeInfo=" + encode(barcode) + "&Language=" + LocaleUtil.getLocale() + "&Latitude=" + Constants.currentLatitude + "&Longitude=" + Constants.currentLongitude;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 为电站添加设备
     *
     * @param userId    用户id
     * @param stationId 电站id
     * @param barcode   设备条形码
     * @param listener  接口回调
     */
    public static void addDevice(String userId, String stationId, String barcode, final DataReceiveListener listener) {
        // Unlike createPowerStation, no position is sent. The station is chosen by stationId and
        // the device by its encoded barcode.
        String url = API_URL + "AddDevice?stationId=" + stationId + "&BarCodeInfo=" + encode(barcode) + "&Language=" + LocaleUtil.getLocale() + "&UserId=" + userId;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取推送设置
     *
     * @param id       用户id
     * @param listener 接口回调
     */
    public static void getPushSettings(String id, final DataReceiveListener listener) {
        // The user id is appended unencoded under the key UserId.
        String url = API_URL + "GetPushConfiguration?UserId=" + id;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 设置电站推送
     *
     * @param id       用户id
     * @param on       开关
     * @param listener 接口回调
     */
    public static void setReceivePush(String id, String on, final DataReceiveListener listener) {
        // on is appended as given, e.g. id "7" with on "1" on an English device gives
        // ?UserId=7&ReceivePushInfo=1&Language=en.
        String url = API_URL + "SetPushConfigurationForReceivePushInfo?UserId=" + id + "&ReceivePushInfo=" + on + "&Language=" + LocaleUtil.getLocale();
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 设置异常推送
     *
     * @param id       用户id
     * @param on       开关
     * @param listener 接口回调
     */
    public static void setReceiveException(String id, String on, final DataReceiveListener listener) {
        // Follows the same pattern as setReceivePush; only the endpoint and the parameter name
        // differ.
        String url = API_URL + "SetPushConfigurationForReceivePushExceptionInfo?UserId=" + id + "&ReceivePushExceptionInfo=" + on + "&Language=" + LocaleUtil.getLocale();
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 设置日报推送
     *
     * @param id       用户id
     * @param on       开关
     * @param listener 接口回调
     */
    public static void setReceiveDailyReport(String id, String on, final DataReceiveListener listener) {
        // Follows the same pattern again, for the daily report switch.
        String url = API_URL + "SetPushConfigurationForReceivePushDailyReportInfo?UserId=" + id + "&ReceivePushDailyReportInfo=" + on + "&Language=" + LocaleUtil.getLocale();
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * 获取新版本信息
     *
     * @param name     应用名称
     * @param listener 接口回调
     */
    public static void getNewVersion(String name, final DataReceiveListener listener) {
        // The software name is appended unencoded, so it must already be a query-safe string.
        String url = API_URL + "GetNewSoftwareVersion?softwareName=" + name;
        OkHttpUtil.get(url, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }
}

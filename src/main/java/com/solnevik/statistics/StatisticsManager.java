/*
 * Fans each game or app event out to three analytics SDKs: Umeng's MobclickAgent, AppsFlyer and
 * the Facebook AppEventsLogger. initStatistics must run first, because it stores the activity in
 * mActivity and every sender returns early while that field is null. It also creates the Facebook
 * logger only when a Facebook id is given, and saves the version code and name into UnitySPUtils.
 * Each public event method builds a String map for Umeng and an Object map for AppsFlyer, tops
 * both up with getCommonParams, and sends a typed Bundle to Facebook through a private log method.
 * It then stores the event name as "previous_eventid", so the next event reports it.
 */
package com.solnevik.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计数据管理类
 */
public class StatisticsManager {
    private static final String TAG = "PottingAndroid";
    /**
     * Facebook event logger shared by every log method. It stays null when initStatistics got an
     * empty Facebook id, and each Facebook method then sends nothing.
     */
    private static AppEventsLogger appEventsLogger;
    /**
     * Activity passed to initStatistics. Its application context is what every send uses, and its
     * null state is the "not yet initialised" test in every public sender, onResume and onPause.
     */
    public static Activity mActivity;

    /**
     * Lazily created instance returned by getInstance. The event methods are static and do not
     * read it.
     */
    private volatile static StatisticsManager instance;

    /**
     * Creates the instance on first call under the class lock and returns that same object on
     * every later call. It locks on every call, not just the first.
     */
    public static StatisticsManager getInstance() {
        synchronized (StatisticsManager.class) {
            if (null == instance) {
                instance = new StatisticsManager();
            }
        }
        return instance;
    }

    /**
     * 初始化统计sdk
     *
     * @param activity
     * @param faceBookStatisticsId
     * @param appsFlyerStatisticsId
     * @param umengStatisticsId
     */
    public static void initStatistics(Activity activity, String faceBookStatisticsId, String appsFlyerStatisticsId, String umengStatisticsId) {
        // Stored before any SDK starts, so the AppsFlyer listener, which calls myCustomEvent,
        // finds a non-null activity when conversion data arrives.
        mActivity = activity;
        LogUtils.e(TAG,"faceBookStatisticsId:"+faceBookStatisticsId);
        // The Facebook application id must be set before sdkInitialize. After that, activateApp
        // and newLogger can use the SDK, and the resulting logger enables every Facebook call in
        // this class.
        if (!TextUtils.isEmpty(faceBookStatisticsId)) {
            //只有id 不为空，才启动facebook统计
            FacebookSdk.setApplicationId(faceBookStatisticsId);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            AppEventsLogger.activateApp(activity.getApplication());
            //创建facebook事件记录器
            appEventsLogger = AppEventsLogger.newLogger(activity.getApplication());
            LogUtils.i(TAG, faceBookStatisticsId);
        }
        // Umeng is set up with the common config first and the game agent second. Logging is
        // turned off only after both calls, and the whole block is skipped when the id is empty.
        if (!TextUtils.isEmpty(umengStatisticsId)) {
            //只有id 不为空，才启动友盟统计
            UMConfigure.init(activity.getApplication(), umengStatisticsId, "Umeng",
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            UMGameAgent.init(activity.getApplication());
            //关闭日志
            UMConfigure.setLogEnabled(false);
            LogUtils.i(TAG, umengStatisticsId);

        }
        // Callbacks AppsFlyer uses to report install and app-open attribution. Each one except
        // onAttributionFailure forwards what it gets as a custom event through myCustomEvent,
        // which reaches all three SDKs.
        final AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    //打印每个渠道的自定义数据
                    LogUtils.d(TAG, "onInstallConversionDataLoaded: " + attrName + " = " + conversionData.get(attrName));
                }
                // The stored "CHANNEL" value becomes the channel parameter on every later event.
                // It holds media_source when present, otherwise the fixed natural-install label.
                if (null != conversionData.get("media_source")) {
                    UnitySPUtils.getInstance().put("CHANNEL", conversionData.get("media_source").toString());
                } else {
                    //自然安装标志
                    UnitySPUtils.getInstance().put("CHANNEL", "自然安装");
                }
                // The JSON is built by concatenation, so a null media_source becomes the text
                // null. myCustomEvent then overwrites the parsed channel with the stored CHANNEL
                // value just saved. For example, a null source is sent as the natural-install
                // label.
                myCustomEvent("channel","{\"channel\":\"" + conversionData.get("media_source")+"\"}");
                // The full attribution map is serialised to JSON and parsed back in myCustomEvent.
                // If it cannot be read as a String map, the raw JSON goes under the DataError key.
                myCustomEvent("conversionData", new Gson().toJson(conversionData));
                Log.e("conversionData", new Gson().toJson(conversionData));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d(TAG, errorMessage);
                myCustomEvent("conversionDataError",errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.d(TAG, "onAppOpenAttribution: " + attrName + " = " + conversionData.get(attrName));
                }
                myCustomEvent("onAppOpenAttributionData", new Gson().toJson(conversionData));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d(TAG, "onAttributionFailure" + errorMessage);
            }
        };
        // AppsFlyer always starts, unlike Facebook and Umeng. If no id is given, init uses the
        // fixed default key string instead.
        if (TextUtils.isEmpty(appsFlyerStatisticsId)) {
            //未传入id时使用默认的appsflyer key
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, activity.getApplication());
        } else {
            AppsFlyerLib.getInstance().init(appsFlyerStatisticsId, conversionDataListener, activity.getApplication());
        }
        // Tracking starts after init with the listener attached. The launch and deep-link calls
        // follow, and trackAppLaunch receives the id argument as passed, even when it is empty.
        AppsFlyerLib.getInstance().startTracking(activity.getApplicationContext());
        //统计激活
        AppsFlyerLib.getInstance().trackAppLaunch(activity.getApplicationContext(), appsFlyerStatisticsId);
        //开启deeplink功能供 afSDK 来回调处理
        AppsFlyerLib.getInstance().sendDeepLinkData(mActivity);

        // The version code and name saved next are read back as versionCode and versionName in
        // every common parameter set. Events sent before this point would report the empty default
        // instead.
        LogUtils.i(TAG, appsFlyerStatisticsId);
        //保存当前版本的versionCode
        UnitySPUtils.getInstance().put("version_code", String.valueOf(PackageUtils.getVersionCode(activity)));
        //保存当前版本的versionName
        UnitySPUtils.getInstance().put("version_name", PackageUtils.getVersionName(activity));
        Log.e(TAG,PackageUtils.getVersionName(activity)+"");
        Log.e(TAG,PackageUtils.getVersionCode(activity)+"");
    }

    /**
     * 获取测试设备的设备Id与mac地址
     *
     * @param context
     * @return
     */
    public static String[] getTestDeviceInfo(Context context) {
        // Always returns two slots: device id first, MAC second. Both stay null when context is
        // null or either lookup throws.
        String[] deviceInfos = new String[2];
        if (context != null) {
            try {
                String deviceId = DeviceConfig.getDeviceIdForGeneral(context);
                String mac = DeviceConfig.getMac(context);
                deviceInfos[0] = deviceId;
                deviceInfos[1] = mac;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceInfos;
    }


    /**
     * unity 自定义统计 key-value内容相同
     *
     * @param eventName
     * @param keyValues
     */
    public static void myCustomEvent(String eventName, String keyValues) {
        // Events sent before initStatistics are dropped silently, and no previous event id is
        // saved.
        if (mActivity == null) {
            return;
        }
        Map<String, Object> afValues = new HashMap<>();
        Map<String, String> umValues = new HashMap<>();
        // The same JSON is parsed twice: as an Object map for AppsFlyer and as a String map for
        // Umeng and Facebook. Gson reads numbers into the Object map as Double, so {"score":5}
        // gives 5.0 there but "5" in the String map.
        try {
            afValues = new Gson().fromJson(keyValues, new TypeToken<Map<String, Object>>() {
            }.getType());
            umValues = new Gson().fromJson(keyValues, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // If the first parse throws, both maps are still the empty HashMaps created above. If
            // only the second throws, afValues already holds the parsed entries. Either way the
            // raw text is kept under "DataError".
            afValues.put("DataError", keyValues);
            umValues.put("DataError", keyValues);
        }
        //空内容解析结果为null
        if (afValues == null) {
            afValues = new HashMap<>();
        }
        if (umValues == null) {
            umValues = new HashMap<>();
        }
        // Only channel, platform and SDK version are added here, and they overwrite keys of the
        // same name from the payload. Previous event id and version come only through
        // faceBookCustomEvent's common bundle, so AppsFlyer and Umeng do not get them from this
        // method.
        afValues.put("channel", UnitySPUtils.getInstance().getString("CHANNEL"));
        afValues.put("platform", "Android");
        afValues.put("pottingMobSDKVersion", "1.5.0");
        umValues.put("channel", UnitySPUtils.getInstance().getString("CHANNEL"));
        umValues.put("platform", "Android");
        umValues.put("pottingMobSDKVersion", "1.5.0");
        // AppsFlyer and Umeng are called outside any try block. An exception from either stops the
        // Facebook send and the previous-id update.
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, afValues);
        MobclickAgent.onEvent(mActivity.getApplicationContext(), eventName, umValues);
        // Facebook gets the Umeng String map, so values reach it as strings.
        faceBookCustomEvent(eventName, umValues);
        // Saved after all sends, so the next event's previous_eventid reads this event's name.
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + keyValues);
    }

    /**
     * unity 自定义统计 key-value 内容不同
     *
     * @param eventName
     * @param keyValues
     */
    public static void customEvent(String eventName, String keyValues) {
        if (mActivity == null) {
            return;
        }
        // Unlike myCustomEvent, an empty event name is rejected before anything is parsed or sent.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        Map<String, Object> eventValue = new HashMap<>();
        // An empty payload skips parsing, so only the common parameters are sent.
        if (!TextUtils.isEmpty(keyValues)) {
            try {
                // keyMap is parsed first. If that parse throws, eventValue is still the empty
                // HashMap and keyMap keeps its initial map. If the second parse throws, keyMap
                // already holds the parsed entries.
                keyMap = new Gson().fromJson(keyValues, new TypeToken<Map<String, String>>() {
                }.getType());
                eventValue = new Gson().fromJson(keyValues, new TypeToken<Map<String, Object>>() {
                }.getType());
                Log.e(TAG, "参数解析成功");
            } catch (Exception e) {
                e.printStackTrace();
                // The raw payload is kept under "Dataerror", spelled differently from the
                // "DataError" key used by myCustomEvent.
                eventValue.put("Dataerror", keyValues);
                if (keyMap == null) {
                    keyMap = new HashMap<>();
                }
                keyMap.put("Dataerror", keyValues);
            }
        }
        if (keyMap == null) {
            keyMap = new HashMap<>();
        }
        //添加通用参数
        keyMap.putAll(getCommonParams());
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        eventValue.putAll(getCommonParams());
        // As in myCustomEvent, these sends are unguarded, so an exception here skips the Facebook
        // event and the previous-id save.
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, eventValue);
        MobclickAgent.onEvent(mActivity.getApplicationContext(), eventName, keyMap);
        faceBookCustomEvent(eventName, keyMap);
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + keyValues);
    }

    /**
     * 开始关卡
     *
     * @param level
     */
    public static void startLevel(String level) {
        if (mActivity == null) {
            return;
        }
        // Umeng and AppsFlyer get "game_level" plus the common parameters as strings. The Facebook
        // Bundle is built separately in logUm_plus_game_startlevelEvent.
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_level", level);
        keyMap.putAll(getCommonParams());
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_level", level);
        eventValues.putAll(getCommonParams());
        // Only the Umeng and AppsFlyer calls are guarded. If one throws, the Facebook call below
        // still runs.
        try {
            // Umeng is sent before AppsFlyer, so if Umeng throws, AppsFlyer is skipped as well.
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_startlevel", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_startlevel", eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.i(TAG, "startLevel:" + level);
        logUm_plus_game_startlevelEvent(level);
        // The id is saved after all three sends, so each carries the previous event's id. The
        // same holds in every level, buy, pay, use and bonus method.
        savePreviousEventId("um_plus_game_startlevel");
    }

    /**
     * 结束关卡
     *
     * @param level
     */
    public static void finishLevel(String level) {
        if (mActivity == null) {
            return;
        }
        // Same shape as startLevel, except the log line is inside the try, so it is skipped when a
        // send throws.
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_level", level);
        keyMap.putAll(getCommonParams());
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_level", level);
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_finishlevel", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_finishlevel", eventValues);
            LogUtils.i(TAG, "finishLevel:" + level);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logUm_plus_game_finishlevelEvent(level);
        savePreviousEventId("um_plus_game_finishlevel");
    }

    /**
     * 关卡失败
     *
     * @param level
     */
    public static void failLevel(String level) {
        // Same flow as finishLevel, under the fail-level event name.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_level", level);
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_level", level);
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_faillevel", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_faillevel", eventValues);

            LogUtils.i(TAG, "failLevel:" + level);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logUm_plus_game_faillevelEvent(level);
        savePreviousEventId("um_plus_game_faillevel");
    }

    /**
     * 游戏内购买(使用游戏币)
     *
     * @param item   购买道具
     * @param amount 购买数量
     * @param price  购买价格（使用游戏币）
     */
    public static void buy(String item, int amount, double price) {
        if (mActivity == null) {
            return;
        }
        // Numbers are turned into strings for the maps. For example, amount 3 and price 10 become
        // "3" and "10.0", while the Facebook Bundle keeps them as int and double.
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_item", item);
        keyMap.put("game_amount", String.valueOf(amount));
        keyMap.put("game_price", String.valueOf(price));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_item", item);
        eventValues.put("game_amount", String.valueOf(amount));
        eventValues.put("game_price", String.valueOf(price));
        eventValues.putAll(getCommonParams());
        try {
            // Spending game currency is reported under the same "um_plus_game_pay" name as real
            // payments. Only the parameter keys tell them apart.
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_pay", eventValues);
            LogUtils.i(TAG, "buy" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_payEvent(item, amount, price);
        savePreviousEventId("um_plus_game_pay");
    }

    /**
     * 游戏内购买（真实付费）
     *
     * @param cash   真实付费
     * @param coin   兑换成游戏币的数量
     * @param source 游戏币来源
     */
    public static void pay(double cash, double coin, int source) {
        // Payment without an item. Cash, coin and source are sent as strings here and as typed
        // values to Facebook.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_cash", String.valueOf(cash));
        keyMap.put("game_source", String.valueOf(source));
        keyMap.put("game_coin", String.valueOf(coin));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_cash", String.valueOf(cash));
        eventValues.put("game_source", String.valueOf(source));
        eventValues.put("game_coin", String.valueOf(coin));
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_pay", eventValues);
            LogUtils.i(TAG, "pay" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Arguments are passed as cash, source, coin, matching the order of the three-argument
        // Facebook overload.
        logUm_plus_game_payEvent(cash, source, coin);
        savePreviousEventId("um_plus_game_pay");
    }

    /**
     * 游戏内购买（真实付费）
     *
     * @param cash   真实付费
     * @param item   购买道具
     * @param amount 购买数量
     * @param coin   兑换成游戏币的数量
     * @param source 游戏币来源
     */
    public static void pay(double cash, String item, int amount, double coin, int source) {
        // Same as the three-argument pay, plus item and amount in every payload.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_cash", String.valueOf(cash));
        keyMap.put("game_source", String.valueOf(source));
        keyMap.put("game_item", item);
        keyMap.put("game_amount", String.valueOf(amount));
        keyMap.put("game_coin", String.valueOf(coin));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_cash", String.valueOf(cash));
        eventValues.put("game_source", String.valueOf(source));
        eventValues.put("game_item", item);
        eventValues.put("game_amount", String.valueOf(amount));
        eventValues.put("game_coin", String.valueOf(coin));
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_pay", eventValues);
            LogUtils.i(TAG, "pay" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The five-argument Facebook overload takes the same order as this method.
        logUm_plus_game_payEvent(cash, item, amount, coin, source);
        savePreviousEventId("um_plus_game_pay");
    }

    /**
     * 游戏内商品购买（真实付费）
     *
     * @param revenue
     */
    public static void buyProduct(String revenue) {
        // The revenue string is passed to Umeng and AppsFlyer unchanged, in USD, with a fixed
        // content-type label.
        if (mActivity == null) {
            return;
        }
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_currency", "USD");
        eventValues.put("af_content_type", "内购商品");
        eventValues.putAll(getCommonParams());
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("af_revenue", revenue);
        keyMap.put("af_currency", "USD");
        keyMap.put("af_content_type", "内购商品");
        keyMap.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "af_purchase", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValues);
            LogUtils.i(TAG, "pay" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.i(TAG, "eventName:af_purchase  eventValues:" + eventValues);
        logPurchaseEvent(revenue);
        // The previous event id is saved as "buyProduct", not the "af_purchase" name actually
        // sent. The next event therefore reports "buyProduct".
        savePreviousEventId("buyProduct");
    }

    /**
     * 游戏内商品购买（真实付费）  自定义买了什么
     *
     * @param content_id
     * @param currency
     * @param content_type
     * @param revenue
     */
    public static void buyProduct(String content_id, String currency, String content_type, String revenue) {
        if (mActivity == null) {
            return;
        }
        // Like the one-argument buyProduct, but currency, content type and content id come from
        // the caller.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_currency", currency);
        eventValues.put("af_content_type", content_type);
        eventValues.put("af_content_id", content_id);
        eventValues.putAll(getCommonParams());

        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("af_revenue", revenue);
        keyMap.put("af_currency", currency);
        keyMap.put("af_content_type", content_type);
        keyMap.put("af_content_id", content_id);
        keyMap.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "af_purchase", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValues);
            LogUtils.i(TAG, "pay" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Facebook gets a generic "af_purchase" event here, not the purchase call used by the
        // one-argument overload. As there, the saved previous id is "buyProduct".
        logAf_purchaseEvent(content_id, currency, content_type, revenue);
        savePreviousEventId("buyProduct");
    }

    /**
     * 游戏中消耗
     *
     * @param item
     * @param amount
     * @param price
     */
    public static void use(String item, int amount, double price) {
        // Item consumption, built the same way as buy but under the "um_plus_game_use" event name.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_item", item);
        keyMap.put("game_amount", String.valueOf(amount));
        keyMap.put("game_price", String.valueOf(price));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_item", item);
        eventValues.put("game_amount", String.valueOf(amount));
        eventValues.put("game_price", String.valueOf(price));
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_use", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_use", eventValues);
            LogUtils.i(TAG, "use" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        logUm_plus_game_useEvent(item, amount, price);
        savePreviousEventId("um_plus_game_use");
    }

    /**
     * 游戏币增加
     *
     * @param coin   增加游戏币的数量
     * @param source 游戏币来源
     */
    public static void bonus(double coin, int source) {
        // Currency gain: only source and coin plus the common parameters are sent.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_source", String.valueOf(source));
        keyMap.put("game_coin", String.valueOf(coin));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_source", String.valueOf(source));
        eventValues.put("game_coin", String.valueOf(coin));
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", eventValues);
            LogUtils.i(TAG, "bonus" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        logUm_plus_game_bonusEvent(coin, source);
        savePreviousEventId("um_plus_game_bonus");
    }

    /**
     * 获得游戏道具
     *
     * @param item
     * @param amount
     * @param price
     * @param source
     */
    public static void bonus(String item, int amount, double price, int source) {
        // Item gain, sent under the same "um_plus_game_bonus" name as the currency overload but
        // with item, amount and price added.
        if (mActivity == null) {
            return;
        }
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("game_item", item);
        keyMap.put("game_amount", String.valueOf(amount));
        keyMap.put("game_price", String.valueOf(price));
        keyMap.put("game_source", String.valueOf(source));
        keyMap.putAll(getCommonParams());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("game_item", item);
        eventValues.put("game_amount", String.valueOf(amount));
        eventValues.put("game_price", String.valueOf(price));
        eventValues.put("game_source", String.valueOf(source));
        eventValues.putAll(getCommonParams());
        try {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", keyMap);
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", eventValues);
            LogUtils.i(TAG, "bonus" + keyMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        logUm_plus_game_bonusEvent(item, amount, price, source);
        savePreviousEventId("um_plus_game_bonus");
    }

    /**
     * Each Facebook log method returns before building anything when no logger exists.
     * Event-specific values go in first and the common bundle last, so common keys win on a clash.
     */
    private static void logUm_plus_game_startlevelEvent(String level) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_level", level);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_startlevel", params);
    }

    private static void logUm_plus_game_finishlevelEvent(String level) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_level", level);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_finishlevel", params);
    }

    private static void logUm_plus_game_faillevelEvent(String level) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_level", level);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_faillevel", params);
    }

    /**
     * Serves the in-game buy method and sends amount and price with Bundle number types instead of
     * strings.
     */
    private static void logUm_plus_game_payEvent(String item, int amount, double price) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_item", item);
        params.putInt("game_amount", amount);
        params.putDouble("game_price", price);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_pay", params);
    }

    /**
     * The parameter order is cash, source, coin, which differs from the public pay(cash, coin,
     * source).
     */
    private static void logUm_plus_game_payEvent(double cash, int source, double coin) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putDouble("game_cash", cash);
        params.putInt("game_source", source);
        params.putDouble("game_coin", coin);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_pay", params);
    }

    private static void logUm_plus_game_payEvent(double cash, String item, int amount, double coin, int source) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putDouble("game_cash", cash);
        params.putString("game_item", item);
        params.putInt("game_amount", amount);
        params.putDouble("game_coin", coin);
        params.putInt("game_source", source);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_pay", params);
    }

    /**
     * Uses Facebook's purchase call instead of a named event, so revenue travels as the amount and
     * the common bundle as parameters.
     */
    private static void logPurchaseEvent(String revenue) {
        if (appEventsLogger == null) {
            return;
        }
        // Revenue must be a decimal string such as "0.99". Anything BigDecimal cannot parse throws
        // out of buyProduct, because this call is outside its try, so the previous-id save is
        // skipped. This only happens when the logger exists.
        BigDecimal revenueAmount = new BigDecimal(revenue);
        Bundle params = new Bundle();
        params.putAll(getCommonBundle());
        appEventsLogger.logPurchase(revenueAmount, Currency.getInstance("USD"), params);
    }

    /**
     * Every value, revenue included, is sent as a string, matching what the other two SDKs get.
     */
    private static void logAf_purchaseEvent(String content_id, String currency, String content_type, String revenue) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("af_revenue", revenue);
        params.putString("af_currency", currency);
        params.putString("af_content_type", content_type);
        params.putString("af_content_id", content_id);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("af_purchase", params);
    }

    /**
     * Public, unlike its sibling log methods, but it still does nothing without a Facebook logger.
     */
    public static void logUm_plus_game_useEvent(String item, int amount, double price) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_item", item);
        params.putInt("game_amount", amount);
        params.putDouble("game_price", price);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_use", params);
    }

    /**
     * Coin is sent as a double and source as an int.
     */
    private static void logUm_plus_game_bonusEvent(double coin, int source) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putDouble("game_coin", coin);
        params.putInt("game_source", source);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_bonus", params);
    }

    /**
     * Item-gain version: item as a string, amount and source as ints, price as a double.
     */
    private static void logUm_plus_game_bonusEvent(String item, int amount, double price, int source) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("game_item", item);
        params.putInt("game_amount", amount);
        params.putDouble("game_price", price);
        params.putInt("game_source", source);
        params.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_bonus", params);
    }

    /**
     * Copies every map entry as a string and then adds the common bundle, which overrides matching
     * keys such as channel.
     */
    private static void faceBookCustomEvent(String eventName, Map<String, String> eventValues) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : eventValues.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        params.putAll(getCommonBundle());
        // The null check comes after the Bundle is built, so the work is done even when nothing is
        // sent.
        if (appEventsLogger == null) {
            LogUtils.e(TAG, "appEventsLogger不能为空");
            return;
        }
        appEventsLogger.logEvent(eventName, params);
    }

    /**
     * Stores the name in shared preferences. getCommonParams and getCommonBundle read it back on
     * the next event, so the value survives restarts.
     */
    private static void savePreviousEventId(String event_id) {
        UnitySPUtils.getInstance().put("previous_eventid", event_id);
    }

    /**
     * Returns whatever UnitySPUtils yields for a key never written, on the first event after
     * install.
     */
    private static String getPreviousEventId() {
        return UnitySPUtils.getInstance().getString("previous_eventid");
    }

    /**
     * Rebuilt on every call, so it always carries the latest stored channel and previous event id.
     * Callers put it in last, so its six keys override the event's own.
     */
    private static Map<String, String> getCommonParams() {
        Map<String, String> eventValues = new HashMap<>();
        // Read before the current event saves its own name. For example, startLevel right after
        // finishLevel sends previous_eventid "um_plus_game_finishlevel".
        eventValues.put("previous_eventid", getPreviousEventId());
        eventValues.put("channel", UnitySPUtils.getInstance().getString("CHANNEL"));
        eventValues.put("platform", "Android");
        eventValues.put("pottingMobSDKVersion", "1.5.0");
        //获取VersionName
        eventValues.put("versionName", UnitySPUtils.getInstance().getString("version_name", ""));
        //获取VersionCode
        eventValues.put("versionCode", UnitySPUtils.getInstance().getString("version_code", ""));

        LogUtils.d("PreviousEventID", getPreviousEventId());
        return eventValues;
    }

    /**
     * Bundle twin of getCommonParams with the same six keys, all as strings, for the Facebook
     * sends.
     */
    private static Bundle getCommonBundle() {
        Bundle params = new Bundle();
        params.putString("previous_eventid", getPreviousEventId());
        params.putString("channel", UnitySPUtils.getInstance().getString("CHANNEL"));
        params.putString("platform", "Android");
        params.putString("pottingMobSDKVersion", "1.5.0");
        //添加VersionName
        params.putString("versionName", UnitySPUtils.getInstance().getString("version_name", ""));
        //添加VersionCode
        params.putString("versionCode", UnitySPUtils.getInstance().getString("version_code", ""));

        return params;
    }

    /**
     * Turns a null or empty Umeng id into "", so callers never receive null from this method.
     */
    public static String getUmengDeviceID(Context context) {
        String deviceID = UMConfigure.getUMIDString(context);
        if (TextUtils.isEmpty(deviceID)) {
            return "";
        }
        return deviceID;
    }

    /**
     * Forwards the lifecycle event to Umeng for the stored activity. It does nothing before
     * initStatistics.
     */
    public static void onResume() {
        if (mActivity == null) {
            return;
        }
        MobclickAgent.onResume(mActivity);
    }

    /**
     * Counterpart of onResume, also ignored until an activity has been stored.
     */
    public static void onPause() {
        if (mActivity == null) {
            return;
        }
        MobclickAgent.onPause(mActivity);
    }
}

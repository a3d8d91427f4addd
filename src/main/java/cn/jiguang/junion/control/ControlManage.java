/*
 * Manages a remote control config that chooses which named supplier serves content and ad
 * endpoints and which report kinds are switched on. init clears all state and ApiUrls, parses the
 * config kept in LocalStore, and selects the entry with order 0 from the "content" and "ad" lists.
 * It publishes that supplier's domains to ApiUrls only when every required domain is present, then
 * fetches a fresh copy in the background when the stored timestamp is not within a day.
 * ensureControl gates API calls on the parsed enabled flag and fetches when nothing has been
 * parsed. A successful fetch saves the response but leaves controlData unchanged, so the new
 * config takes effect only on the next init.
 */
package cn.jiguang.junion.control;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Pair;

import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.HttpClient;
import cn.jiguang.junion.core.LocalStore;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.R;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.common.util.StringUtils;
import cn.jiguang.junion.dispatch.TaskExecutor;
import cn.jiguang.junion.config.ControlData;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.inf.RequestCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlManage {
    /**
     * Null until init parses a stored config. While it is null, isEnabled returns true and
     * ensureControl fetches.
     */
    private static volatile ControlData controlData;
    public static String sdkVersion;
    /**
     * Set only when all four content domains resolve. Otherwise getServiceName returns its
     * fallback.
     */
    private static String serviceName;
    private static String adServiceName;

    public static synchronized void init(Context context) {
        // The reset comes first, so a missing or invalid stored config leaves every URL null and
        // both service names on their fallback.
        controlData = null;
        serviceName = null;
        adServiceName = null;
        ApiUrls.setAdApi(null);
        ApiUrls.setApidyApi(null);
        ApiUrls.setApidyConfig(null);
        ApiUrls.setApidyDomain(null);
        ApiUrls.setReportApi(null);
        ApiUrls.setApiUrl(null);
        ApiUrls.setConfUrl(null);
        ApiUrls.setAdConfigUrl(null);
        ApiUrls.setAdReportApi(null);
        LocalStore.init(context);
        String content = LocalStore.getString("");
        Logger.debug("ControlManage", "initControlConfig loacl:" + content);
        // Skipped when the stored string is empty; only the freshness check below runs.
        if (!"".equals(content)) {
            // parseControl may return null. findServiceName and getUrl then return null, so both
            // warning branches run and nothing is published.
            controlData = ControlManage.parseControl(content);
            String serviceName = ControlManage.findServiceName(controlData);
            String apiUrl = ControlManage.getUrl(controlData, serviceName, "api");
            String apidyUrl = ControlManage.getUrl(controlData, serviceName, "apidy");
            String reportUrl = ControlManage.getUrl(controlData, serviceName, "report");
            String confUrl = ControlManage.getUrl(controlData, serviceName, "conf");
            Logger.debug("ControlManage", "initControlConfig controlData:" + controlData);
            Logger.debug("ControlManage", "initControlConfig serviceName:" + serviceName);
            Logger.debug("ControlManage", "initControlConfig apiUrl:" + apiUrl);
            Logger.debug("ControlManage", "initControlConfig apidyUrl:" + apidyUrl);
            Logger.debug("ControlManage", "initControlConfig reportUrl:" + reportUrl);
            Logger.debug("ControlManage", "initControlConfig confUrl:" + confUrl);
            // All four domains are required. The single "apidy" domain feeds three ApiUrls
            // settings.
            if (StringUtils.isNotEmpty(apiUrl) && StringUtils.isNotEmpty(apidyUrl) && StringUtils.isNotEmpty(reportUrl) && StringUtils.isNotEmpty(confUrl)) {
                ControlManage.serviceName = serviceName;
                ApiUrls.setApidyApi(apidyUrl);
                ApiUrls.setApidyConfig(apidyUrl);
                ApiUrls.setApidyDomain(apidyUrl);
                ApiUrls.setReportApi(reportUrl);
                ApiUrls.setApiUrl(apiUrl);
                ApiUrls.setConfUrl(confUrl);
            } else {
                Logger.warn("ControlManage", "json initControlConfig content e:" + content);
            }

            // The ad supplier is picked from the "ad" list, and its "apidy" domain becomes the ad
            // config URL.
            String adServiceName = ControlManage.findAdServiceName(controlData);
            String adUrl = ControlManage.getUrl(controlData, adServiceName, "ad");
            String confAdUrl = ControlManage.getUrl(controlData, adServiceName, "apidy");
            String adReportUrl = ControlManage.getUrl(controlData, adServiceName, "report");
            Logger.debug("ControlManage", "initControlConfig adServiceName:" + adServiceName);
            Logger.debug("ControlManage", "initControlConfig adUrl:" + adUrl);
            Logger.debug("ControlManage", "initControlConfig adConfigUrl:" + confAdUrl);
            Logger.debug("ControlManage", "initControlConfig adReportUrl:" + adReportUrl);
            if (StringUtils.isNotEmpty(adUrl) && StringUtils.isNotEmpty(confAdUrl) && StringUtils.isNotEmpty(adReportUrl)) {
                ControlManage.adServiceName = adServiceName;
                ApiUrls.setAdApi(adUrl);
                ApiUrls.setAdConfigUrl(confAdUrl);
                ApiUrls.setAdReportApi(adReportUrl);
            } else {
                Logger.warn("ControlManage", "json initControlConfig ad e:" + content);
            }
            Logger.debug("ControlManage", "initControlConfig controlData:" + controlData);
        }
        // This fetch has no callback, so its result is only saved for a later init.
        if (!ControlManage.isConfigAlive()) {
            ControlManage.fetchControl(context, null);
        } else {
            Logger.debug("ControlManage", "is config alive true");
        }
    }

    public static synchronized boolean isEnabled(String key) {
        if (controlData == null) {
            return true;
        }
        if (serviceName == null) {
            return true;
        }
        // A report value that is missing or equal to 1 means enabled. Any other value, such as 0,
        // disables that key.
        Integer item = controlData.getSupplier(serviceName).getReport(key);
        return item == null || 1 == item;
    }

    /**
     * 控制功能开启开关
     *
     * @param controlData 控制config
     */
    private static synchronized boolean isControlEnabled(ControlData controlData) {
        if (controlData == null) {
            return true;
        }
        // Any non-zero value enables. The value -1 never reaches this check, because parseControl
        // returns null for it.
        return controlData.getEnabled() != 0;
    }

    private static String findServiceName(ControlData data) {
        if (data == null) {
            return null;
        }
        List<ControlData.ServiceItem> items = data.getServices();
        if (items == null) {
            return null;
        }

        // Returns the first entry whose order is 0. Entries without an order read as -1 and are
        // never chosen. The result is null when there is no match.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getOrder() == 0) {
                return items.get(i).getName();
            }
        }

        return null;
    }

    private static String findAdServiceName(ControlData data) {
        if (data == null) {
            return null;
        }
        List<ControlData.ServiceItem> items = data.getAdServices();
        if (items == null) {
            return null;
        }

        // Same rule as findServiceName, applied to the ad list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getOrder() == 0) {
                return items.get(i).getName();
            }
        }

        return null;
    }

    private static String getUrl(ControlData data, String serviceName, String key) {
        // Returns null for any missing piece, and the callers in init treat null as absent.
        if (data == null || serviceName == null) {
            return null;
        }
        ControlData.SupplierConfig config = data.getSupplier(serviceName);
        if (config == null) {
            return null;
        }
        return config.getDomain(key);
    }

    /**
     * 控制配置数据是否在一天内更新过
     */
    private static boolean isConfigAlive() {
        // Compares the absolute gap between now and the stored long with one day. Because of abs,
        // a timestamp up to a day in the future also counts as fresh.
        return Math.abs(System.currentTimeMillis() - LocalStore.getLong(-1L)) < DateUtils.DAY_IN_MILLIS;
    }

    /**
     * 在调用API接口前检查环境配置
     * 如果不存在就先执行获取动作
     */
    public static synchronized void ensureControl(Context context, final RequestCallback callback) {
        // With a parsed config, the callback runs at once on the calling thread. Code 9002 means
        // the config disables the service.
        if (controlData != null) {
            if (ControlManage.isControlEnabled(controlData)) {
                callback.onSuccess();
            } else {
                callback.onError(9002, "disabled");
            }
        } else {
            // Without a parsed config, the callback runs from the task passed to TaskExecutor
            // after the request completes.
            ControlManage.fetchControl(context, new RequestCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }
            });
        }
    }

    /**
     * 请求控制接口
     */
    private static void fetchControl(final Context context, final RequestCallback requestCallback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The host comes from a string resource. The path is fixed.
                String url = ControlManage.getApiHost() + "/vaas/config/v1/android";
                Logger.debug("ControlManage", "getControl url:" + url);
                HttpClient httpRequest = new HttpClient(url);
                try {
                    String appKey = AppInfo.getAppKey();
                    long uid = AppInfo.getUid();
                    String pkg = context.getPackageName();
                    long time = System.currentTimeMillis();
                    String sdkVer = "1.1.0";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sdk_ver", sdkVer);
                    jsonObject.put("app_key", appKey);
                    jsonObject.put("uid", uid);
                    jsonObject.put("pkg", pkg);
                    jsonObject.put("time", time);
                    // The response pairs the HTTP status with the body.
                    Pair<Integer, String> resp = httpRequest.post(jsonObject.toString(), appKey, true, null);
                    Logger.debug("ControlManage", "getControl:" + resp);
                    if (HttpURLConnection.HTTP_OK == resp.first) {
                        // The raw body is saved, and the enabled check reparses it, but
                        // controlData is not updated here.
                        LocalStore.init(context);
                        LocalStore.saveControl(resp.second);
                        if (requestCallback != null) {
                            if (ControlManage.isControlEnabled(ControlManage.parseControl(resp.second))) {
                                requestCallback.onSuccess();
                            } else {
                                requestCallback.onError(9002, "disabled");
                            }
                        }
                    } else {
                        // A non-200 status is passed to the callback as the error code, with the
                        // body as the message.
                        Logger.warn("ControlManage", "getControl:" + resp);
                        if (requestCallback != null) {
                            requestCallback.onError(resp.first, resp.second);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private static ControlData parseControl(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Without an "enabled" field, the whole config is treated as absent.
            int enabled = jsonObject.optInt("enabled", -1);
            if (-1 == enabled) {
                Logger.warn("ControlManage", "control is no enabled");
                return null;
            }

            // A missing "ad" or "content" array gives a null service list, and the matching find
            // method then returns null.
            JSONArray adJsonArray = jsonObject.optJSONArray("ad");
            List<ControlData.ServiceItem> adServices = ControlManage.parseItems(adJsonArray);

            JSONArray contentJsonArray = jsonObject.optJSONArray("content");
            List<ControlData.ServiceItem> services = ControlManage.parseItems(contentJsonArray);

            ControlData controlData = new ControlData();
            controlData.setAdServices(adServices);
            controlData.setServices(services);
            controlData.setEnabled(enabled);
            ControlManage.fillSuppliers(jsonObject, controlData);
            return controlData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fillSuppliers(JSONObject jsonObject, ControlData controlData) {
        List<ControlData.SupplierConfig> supplierConfigs = new ArrayList<>();
        // The list is attached before it is filled, so controlData holds the same list
        // parseSuppliers adds to.
        controlData.setSuppliers(supplierConfigs);
        ControlManage.parseSuppliers(jsonObject, supplierConfigs);
    }

    private static void parseSuppliers(JSONObject jsonObject, List<ControlData.SupplierConfig> suppliers) {
        JSONArray jsonArray = jsonObject.optJSONArray("suppliers");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject supplierJson = jsonArray.optJSONObject(i);
            ControlData.SupplierConfig supplierConfig = ControlManage.parseSupplier(supplierJson);
            // Suppliers without a name are dropped, so getSupplier can't find them by name.
            if (supplierConfig == null) continue;
            suppliers.add(supplierConfig);
        }
    }

    private static ControlData.SupplierConfig parseSupplier(JSONObject jsonObject) {
        Logger.debug("ControlManage", "getFromJsonData:" + jsonObject);
        String name = jsonObject.optString("name", null);
        if (name == null) {
            return null;
        }

        // Only these five domain keys and the four report keys below are read; other keys are
        // ignored.
        Map<String, String> domains = new HashMap<>();
        JSONObject domainJson = jsonObject.optJSONObject("domain");
        ControlManage.readDomain("api", domainJson, domains);
        ControlManage.readDomain("report", domainJson, domains);
        ControlManage.readDomain("ad", domainJson, domains);
        ControlManage.readDomain("conf", domainJson, domains);
        ControlManage.readDomain("apidy", domainJson, domains);

        Map<String, Integer> reports = new HashMap<>();
        JSONObject reportJsonObject = jsonObject.optJSONObject("report");
        ControlManage.readReportInt("play", reportJsonObject, reports);
        ControlManage.readReportInt("action", reportJsonObject, reports);
        ControlManage.readReportInt("adopt", reportJsonObject, reports);
        ControlManage.readReportInt("apierr", reportJsonObject, reports);

        ControlData.SupplierConfig supplierConfig = new ControlData.SupplierConfig();
        supplierConfig.setName(name);
        supplierConfig.setDomains(domains);
        supplierConfig.setReports(reports);
        return supplierConfig;
    }

    private static void readReportInt(String key, JSONObject jsonObject, Map<String, Integer> reports) {
        // -1 marks a missing value, so an explicit -1 is dropped as well and isEnabled then treats
        // that key as enabled. A supplier without a report object keeps every key enabled.
        if (jsonObject == null) return;
        int value = jsonObject.optInt(key, -1);
        if (-1 != value) {
            reports.put(key, value);
        }
    }

    private static void readDomain(String key, JSONObject jsonObject, Map<String, String> domainMap) {
        // A supplier without a domain object has no URLs.
        if (jsonObject == null) return;
        String value = jsonObject.optString(key, null);
        if (value != null) {
            domainMap.put(key, value);
        }
    }

    private static List<ControlData.ServiceItem> parseItems(JSONArray jsonArray) {
        Logger.debug("ControlManage", "getFromJson jsonArray:" + jsonArray);
        if (jsonArray == null) {
            return null;
        }
        List<ControlData.ServiceItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // getJSONObject throws for an entry that is not an object. The catch below then
                // returns only the entries parsed before it.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing order reads as -1, so the entry can never be selected.
                int order = jsonObject.optInt("order", -1);
                String name = jsonObject.optString("name", null);
                if (name == null) {
                    Logger.warn("ControlManage", "control has name null");
                    continue;
                }

                ControlData.ServiceItem serviceItem = new ControlData.ServiceItem();
                serviceItem.setOrder(order);
                serviceItem.setName(name);
                Logger.debug("ControlManage", "getFromJson jsonArray priority:" + serviceItem);
                list.add(serviceItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("ControlManage", "getFromJson ", e);
        }
        Logger.debug("ControlManage", "getFromJson list:" + list);
        return list;
    }

    public static String getAdServiceName() {
        if (adServiceName == null) {
            // Fallback supplier name used while no ad supplier has been set.
            return "YL";
        }
        return adServiceName;
    }

    public static String getServiceName() {
        if (serviceName == null) {
            // Fallback used while no content supplier has been set, which is also the case when
            // isEnabled returns true.
            return "YL";
        }
        return serviceName;
    }

    private static String getApiHost() {
        // Reads the host through the app-wide context, so AppContext must be initialized before
        // any fetch.
        return AppContext.getContext().getString(R.string.jg_control_host);
    }
}

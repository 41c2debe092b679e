package com.torvito.info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * What AdUtils found out about the device, as URL-encoded query pairs: an ad request ("ad") names
 * the device and app, install tracking ("track") adds the referrer and the installed packages.
 */
public class DeviceInfo {
    public String androidVersion;
    public String appId;
    public String imei;
    public String udid;
    public String advertisingId;
    public String referrer;
    public List<String> installedApplications;

    public String[] toArray(String kind) {
        if (!"ad".equals(kind) && !"track".equals(kind)) return null;
        List<String> pairs = new ArrayList<String>();
        add(pairs, "os_version", androidVersion);
        add(pairs, "app_id", appId);
        add(pairs, "imei", imei);
        add(pairs, "udid", udid);
        add(pairs, "adid", advertisingId);
        if (kind.equals("track")) {
            add(pairs, "referrer", referrer);
            if (installedApplications != null) add(pairs, "apps", String.join(",", installedApplications));
        }
        return pairs.toArray(new String[pairs.size()]);
    }

    private static void add(List<String> pairs, String key, String value) {
        if (value == null) return;
        try {
            pairs.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

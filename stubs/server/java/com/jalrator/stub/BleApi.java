/*
 * The stand-in back end's device console endpoints (/api/myzl/device/*), which BLEActivity2 calls.
 * Registered devices and consumables, and the scans made before, come from
 * stubs/server/data/ble.json; authorisations, power sessions, device status and usage logs are
 * kept in memory. Every answer is {status, statusText, data}; 422 with a statusText for an unknown
 * device, code or session.
 */
package com.jalrator.stub;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BleApi {
    static class Device {
        String key_id, device_code, ble_addr, model_keyid, name;
        transient String status = "";
    }

    static class Model {
        String key_id, name;
        int work_duration;
    }

    static class Consumable {
        String code, name;
        List<Model> models;
        transient int uses;
    }

    static class Data {
        List<Device> devices;
        List<Consumable> consumables;
        List<Map<String, String>> logs;
    }

    private static final String P = "/api/myzl/device/";
    private final Data data;
    private final Set<String> authorised = new HashSet<>();
    private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final List<Map<String, Object>> logs = new ArrayList<>();

    BleApi() throws Exception {
        data = Backend.GSON.fromJson(Backend.data("ble.json"), new TypeToken<Data>() { }.getType());
        for (Map<String, String> log : data.logs) {
            logUse(device(log.get("device_keyid")), consumable(log.get("consumable_code")), log.get("date"));
        }
    }

    static void register(Backend b) throws Exception {
        BleApi api = new BleApi();
        b.route(P + "device_check", api.authed(api::check));
        b.route(P + "get_device_info", api.authed(api::deviceInfo));
        b.route(P + "scan_device_consumable", api.authed(api::scanConsumable));
        b.route(P + "get_consumable_info", api.authed(api::consumableInfo));
        b.route(P + "device_poweron", api.authed(api::powerOn));
        b.route(P + "device_poweroff", api.authed(api::powerOff));
        b.route(P + "logs", api.authed(api::logs));
        b.route(P + "device_changestatus", api.authed(api::changeStatus));
    }

    private Backend.Handler authed(Backend.Handler h) {
        return r -> r.get("auth").isEmpty() ? refuse("请先登录") : h.handle(r);
    }

    private static Backend.Reply refuse(String why) {
        return Backend.api(422, why, null);
    }

    private static Backend.Reply ok(Object data) {
        return Backend.api(200, "ok", data);
    }

    private static String bare(String addr) {
        return addr.replace(":", "").toUpperCase(Locale.ROOT);
    }

    private Device device(String keyId) {
        for (Device d : data.devices) if (d.key_id.equals(keyId)) return d;
        return null;
    }

    private Device device(String code, String addr) {
        for (Device d : data.devices) {
            if (d.device_code.equals(code) && bare(d.ble_addr).equals(bare(addr))) return d;
        }
        return null;
    }

    private Consumable consumable(String code) {
        for (Consumable c : data.consumables) if (c.code.equals(code)) return c;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private void logUse(Device d, Consumable c, String date) {
        c.uses++;
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("id", logs.size() + 1);
        log.put("device_keyid", d.key_id);
        log.put("device_code", d.device_code);
        log.put("consumable_name", c.name);
        log.put("consumable_code", c.code);
        log.put("use_num", String.valueOf(c.uses));
        log.put("date", date);
        log.put("usefor_model_name", d.name);
        logs.add(0, log);
    }

    /** The device with this code at this address: the user is authorised to operate it. */
    private Backend.Reply check(Backend.Request r) {
        Device d = device(r.get("device_code"), r.get("ble_addr"));
        if (d == null) return refuse("设备未登记或编号与蓝牙地址不符");
        authorised.add(r.get("auth") + "|" + d.key_id);
        return ok(Map.of("device_code", d.device_code, "key_id", d.key_id));
    }

    /** The device at this address, named by its code or by the name it shows in a scan. */
    private Backend.Reply deviceInfo(Backend.Request r) {
        Device d = null;
        for (Device x : data.devices) if (bare(x.ble_addr).equals(bare(r.get("ble_addr")))) d = x;
        if (d == null || !(d.device_code.equals(r.get("device_code")) || d.name.equals(r.get("device_code")))) {
            return refuse("设备未登记或编号与蓝牙地址不符");
        }
        if (!authorised.contains(r.get("auth") + "|" + d.key_id)) return refuse("设备未授权");
        if (!r.get("model_keyid").isEmpty() && !r.get("model_keyid").equals(d.model_keyid)) {
            return refuse("设备型号不符");
        }
        return ok(d);
    }

    private Backend.Reply scanConsumable(Backend.Request r) {
        Device d = device(r.get("device_keyid"));
        Consumable c = consumable(r.get("consumable_code"));
        if (d == null) return refuse("设备不存在");
        if (c == null) return refuse("耗材编码无效");
        logUse(d, c, now());
        return ok(Map.of("consumable_code", c.code, "use_num", c.uses, "consumable_model_info", c.models));
    }

    private Backend.Reply consumableInfo(Backend.Request r) {
        Consumable c = consumable(r.get("consumable_code"));
        if (device(r.get("device_keyid")) == null) return refuse("设备不存在");
        if (c == null) return refuse("耗材编码无效");
        return ok(c.models);
    }

    private Backend.Reply powerOn(Backend.Request r) {
        Device d = device(r.get("device_keyid"));
        if (d == null) return refuse("设备不存在");
        List<String> keys = Backend.GSON.fromJson(r.get("consumable_info"), new TypeToken<List<String>>() { }.getType());
        int minutes = 0;
        for (String key : keys == null ? List.<String>of() : keys) {
            Model m = null;
            for (Consumable c : data.consumables) for (Model x : c.models) if (x.key_id.equals(key)) m = x;
            if (m == null) return refuse("耗材不存在");
            minutes += m.work_duration;
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("key_id", "S" + (sessions.size() + 1));
        s.put("device_keyid", d.key_id);
        s.put("consumables", keys);
        s.put("work_duration", minutes);
        s.put("start_date", now());
        sessions.put((String) s.get("key_id"), s);
        return ok(s);
    }

    private Backend.Reply powerOff(Backend.Request r) {
        Map<String, Object> s = sessions.get(r.get("session_keyid"));
        if (s == null || !s.get("device_keyid").equals(r.get("device_keyid")) || s.containsKey("end_date")) {
            return refuse("开机记录不存在");
        }
        s.put("end_date", now());
        return ok(s);
    }

    private Backend.Reply logs(Backend.Request r) {
        if (device(r.get("device_keyid")) == null) return refuse("设备不存在");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> log : logs) if (log.get("device_keyid").equals(r.get("device_keyid"))) mine.add(log);
        int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        int from = Math.min(mine.size(), (page - 1) * 10);
        Map<String, Object> body = new HashMap<>();
        body.put("data", mine.subList(from, Math.min(mine.size(), from + 10)));
        body.put("page", page);
        body.put("total", mine.size());
        return ok(body);
    }

    private Backend.Reply changeStatus(Backend.Request r) {
        Device d = device(r.get("device_keyid"));
        String type = r.get("log_type");
        if (d == null) return refuse("设备不存在");
        if (!type.equals("device_open") && !type.equals("device_close")) return refuse("状态无效");
        d.status = type;
        return ok(Map.of("device_code", d.device_code, "log_type", type));
    }
}

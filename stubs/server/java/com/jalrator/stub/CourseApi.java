/*
 * The course players' part of the stand-in back end: the course power (access) record, the
 * learning records (pick-up and stop reports), collections and the course PDFs. Users and courses
 * come from data/courses.json; what the app reports is kept in memory. Requests carry
 * md5hash = md5(UType_bh_TimeStamp_KeyValue_key) with the user's key.
 */
package com.jalrator.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseApi {
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, JsonObject> courses = new HashMap<>();
    /** Every pick-up and stop report accepted, in order. */
    private final List<Map<String, String>> records = new ArrayList<>();
    private final Set<String> collections = new HashSet<>();

    static void register(Backend b) throws Exception {
        CourseApi api = new CourseApi();
        JsonObject data = Backend.GSON.fromJson(Backend.data("courses.json"), JsonObject.class);
        for (JsonElement u : data.getAsJsonArray("users")) {
            api.keys.put(u.getAsJsonObject().get("bh").getAsString(), u.getAsJsonObject().get("key").getAsString());
        }
        byte[] pdf = Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data"), "course.pdf"));
        for (JsonElement c : data.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            api.courses.put(course.get("fid").getAsString(), course);
            for (JsonElement item : course.getAsJsonArray("items")) {
                api.courses.put(item.getAsString(), course);
            }
            b.route(course.get("pdf").getAsString(), r -> new Backend.Reply(200, "application/pdf", pdf));
        }
        b.route("/myxsApi2019/get_power20190305.php", api::power);
        b.route("/myxsApi2019/getCoursePickUp.php", api::pickUp);
        b.route("/api/courseMsg.php", api::stop);
        b.route("/myxsApi/courseMsg.php", api::stop);
        b.route("/myxsApi2019/myxsClickAmtNoLimit.php", api::collect);
    }

    private boolean signed(Backend.Request r) throws Exception {
        String key = keys.get(r.get("bh"));
        String text = r.get("UType").toUpperCase() + "_" + r.get("bh") + "_" + r.get("TimeStamp") + "_" + r.get("KeyValue") + "_" + key;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return key != null && String.format("%032x", new BigInteger(1, md5)).equals(r.get("md5hash"));
    }

    private static Backend.Reply answer(int status, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        return Backend.Reply.json(200, body);
    }

    private Backend.Reply power(Backend.Request r) throws Exception {
        JsonObject course = courses.get(r.get("KeyValue"));
        if (!signed(r)) return Backend.api(0, "校验失败", null);
        if (course == null) return Backend.api(0, "无此课程", null);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("fid", course.get("power").getAsString());
        data.put("KeyValue", r.get("KeyValue"));
        return Backend.api(1, "ok", data);
    }

    private Backend.Reply pickUp(Backend.Request r) {
        if (!keys.containsKey(r.get("bh"))) return answer(0, "用户不存在");
        if (!courses.containsKey(r.get("course_fid"))) return answer(0, "无此课程");
        return record(r, "pick_up", r.get("course_fid"));
    }

    private Backend.Reply stop(Backend.Request r) throws Exception {
        if (!"resource_stop".equals(r.get("ktype"))) return answer(0, "未知操作");
        if (!signed(r)) return answer(0, "校验失败");
        return record(r, "resource_stop", r.get("KeyValue"));
    }

    private synchronized Backend.Reply record(Backend.Request r, String type, String fid) {
        Map<String, String> rec = new LinkedHashMap<>(r.params);
        rec.put("type", type);
        rec.put("fid", fid);
        records.add(rec);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 1);
        body.put("msg", "记录成功");
        body.put("count", records.stream().filter(x -> x.get("bh").equals(r.get("bh"))).count());
        return Backend.Reply.json(200, body);
    }

    private synchronized Backend.Reply collect(Backend.Request r) throws Exception {
        if (!signed(r)) return answer(0, "校验失败");
        if (!courses.containsKey(r.get("CourseID"))) return answer(0, "无此课程");
        if (!collections.add(r.get("bh") + "_" + r.get("CourseID"))) return answer(0, "已收藏");
        return answer(1, "收藏成功");
    }
}

/*
 * The stand-in back end's part for the main screen: the app's release record (the update check)
 * and the APK it points at. The record comes from stubs/server/data/app.json; tests may change it.
 */
package com.jalrator.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class MainApi {
    /** The newest release: version, isforce, url, info. */
    public static JsonObject release;

    static void register(Backend b) throws Exception {
        release = JsonParser.parseString(Backend.data("app.json")).getAsJsonObject();
        b.route("/mykh/mykhAPI/APP_Region.php", r -> {
            if (!"GetMytyBanben0530".equals(r.get("ktype"))) {
                return Backend.Reply.json(200, "{\"data\":\"-1\"}");
            }
            JsonObject body = new JsonObject();
            body.addProperty("data", release.get("version").getAsString());
            body.addProperty("isforce", release.get("isforce").getAsString());
            body.addProperty("url", release.get("url").getAsString());
            body.addProperty("info", release.get("info").getAsString());
            return Backend.Reply.json(200, body);
        });
        b.route("/mykh/download/jalrator.apk", r -> new Backend.Reply(200, "application/vnd.android.package-archive",
                ("APK of version " + release.get("version").getAsString()).getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * The stand-in back end's endpoints for the web screens: the attendance sign-in that
 * AttendanceActivity posts to the page's url_port. Sign-ins are kept in memory.
 */
package com.jalrator.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebApi {
    /** Every sign-in accepted, in order. */
    private final List<Map<String, String>> signIns = new ArrayList<>();

    static void register(Backend b) {
        WebApi api = new WebApi();
        b.route("/pick/employee_work_app/sign_in_ty_app", api::signIn);
    }

    private synchronized Backend.Reply signIn(Backend.Request r) {
        if (r.get("emp_keyid").isEmpty()) {
            return Backend.api(400, "缺少员工编号", null);
        }
        Map<String, String> signIn = new LinkedHashMap<>();
        signIn.put("emp_keyid", r.get("emp_keyid"));
        signIn.put("sign_ip", r.get("sign_ip"));
        signIn.put("device_info", r.get("device_info"));
        signIn.put("time", String.valueOf(System.currentTimeMillis()));
        signIns.add(signIn);
        long count = signIns.stream().filter(s -> s.get("emp_keyid").equals(r.get("emp_keyid"))).count();
        Map<String, Object> data = new LinkedHashMap<>(signIn);
        data.put("count", count);
        return Backend.api(200, "签到成功", data);
    }
}

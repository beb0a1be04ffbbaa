/*
 * Part of the stand-in back end (see Backend): course and video comments (pingjia20190305.php),
 * the QR scan endpoint (/api/action_message/scanQR) and a PDF document served for download.
 */
package com.jalrator.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommentApi {
    /** A QR code the scan endpoint knows: its message, and whether it must be confirmed first. */
    private static final class Code {
        final String ask, done;

        Code(String ask, String done) {
            this.ask = ask;
            this.done = done;
        }
    }

    static void register(Backend b) {
        Map<String, List<Map<String, Object>>> courseComments = new HashMap<>();
        Map<String, List<Map<String, Object>>> videoComments = new HashMap<>();
        b.route("/myxsApi2019/pingjia20190305.php", r -> {
            switch (r.get("ktype")) {
                case "evaluation_list": {
                    if (r.get("CoursefID").isEmpty()) {
                        return answer(0, "课程不存在", null);
                    }
                    List<Map<String, Object>> list = courseComments.getOrDefault(r.get("CoursefID"), new ArrayList<>());
                    return answer(1, "获取成功", list);
                }
                case "insert_evaluation": {
                    int stars;
                    try {
                        stars = Integer.parseInt(r.get("EValue"));
                    } catch (NumberFormatException e) {
                        stars = 0;
                    }
                    String refused = refuse(r.get("CoursefID"), r.get("Content"));
                    if (refused == null && (stars < 1 || stars > 5)) {
                        refused = "评分须为1到5颗星";
                    }
                    if (refused != null) {
                        return answer(0, refused, null);
                    }
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("Content", r.get("Content"));
                    c.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date()));
                    c.put("EValue", stars);
                    c.put("UserName", r.get("name"));
                    c.put("position", "");
                    c.put("head_photo", "");
                    courseComments.computeIfAbsent(r.get("CoursefID"), k -> new ArrayList<>()).add(0, c);
                    return answer(1, "评论成功", null);
                }
                case "add_pingjia_sp": {
                    String refused = refuse(r.get("KeyValue"), r.get("Content"));
                    if (refused != null) {
                        return answer(0, refused, null);
                    }
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("Content", r.get("Content"));
                    c.put("UserName", r.get("name"));
                    c.put("bh", r.get("bh"));
                    c.put("UType", r.get("UType"));
                    videoComments.computeIfAbsent(r.get("KeyValue"), k -> new ArrayList<>()).add(c);
                    return answer(1, "评价成功", null);
                }
                default:
                    return answer(0, "未知操作", null);
            }
        });

        Map<String, Code> codes = new HashMap<>();
        codes.put("sign:1001", new Code(null, "签到成功"));
        codes.put("course:2001", new Code("确定报名该课程吗？", "报名成功"));
        Set<String> used = new HashSet<>();
        b.route("/api/action_message/scanQR", r -> {
            if (r.get("auth").isEmpty()) {
                return Backend.api(401, "请先登录", null);
            }
            Code code = codes.get(r.get("qr_code_content"));
            if (code == null) {
                return Backend.api(422, "无效的二维码", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            String key = r.get("auth") + "\n" + r.get("qr_code_content");
            if (used.contains(key)) {
                data.put("code", "201");
                data.put("msg", "该二维码已使用");
            } else if (code.ask != null && !"1".equals(r.get("is_confirm"))) {
                data.put("code", "199");
                data.put("msg", code.ask);
            } else {
                used.add(key);
                data.put("code", "200");
                data.put("msg", code.done);
            }
            return Backend.api(200, "OK", data);
        });

        b.route("/docs/guide.pdf", r -> new Backend.Reply(200, "application/pdf", pdf("guide", 2)));
    }

    /** Why a comment is refused (no subject, empty or over 100 characters), or null. */
    private static String refuse(String subject, String content) {
        if (subject.isEmpty()) {
            return "评论对象不存在";
        }
        if (content.trim().isEmpty()) {
            return "评论内容不能为空";
        }
        return content.length() > 100 ? "评论字数不能超过100字" : null;
    }

    private static Backend.Reply answer(int status, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return Backend.Reply.json(200, body);
    }

    /** A plain PDF document of the given number of pages, each with its title and number. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 720 Td (" + title + " " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}

package com.jalrator.com.alipay;

import java.util.HashMap;
import java.util.Map;

/** Alipay's answer, "resultStatus={9000};result={...};memo={...}", read into its fields. */
public class PayResult {
    private final Map<String, String> fields = new HashMap<>();

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // A field ends at "};" before the next "name={"; a value may hold ';' and braces itself.
        String[] parts = rawResult.split("\\};(?=\\w+=\\{)");
        for (int i = 0; i < parts.length; i++) {
            int open = parts[i].indexOf("={");
            if (open < 0) {
                continue;
            }
            String value = parts[i].substring(open + 2);
            if (i == parts.length - 1 && value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            fields.put(parts[i].substring(0, open), value);
        }
    }

    public String getResultStatus() {
        return fields.get("resultStatus");
    }

    public String getResult() {
        return fields.get("result");
    }
}

package com.obdavex.haokanlive.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment result returned by the payment plugin as text of the form
 * "resultStatus={9000};memo={...};result={...}". resultStatus "9000" means paid and "8000" that
 * the payment is still being confirmed. A text without that form leaves both values null.
 */
public class PayResult {

    /**
     * Start of one "key={" segment; the segment's value runs to the "}" that ends the text or is
     * followed by the next segment.
     */
    private static final Pattern SEGMENT_START = Pattern.compile("([A-Za-z_]+)=\\{");

    private String resultStatus;
    private String result;

    /**
     * A null text leaves resultStatus and result null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int pos = 0;
        Matcher start = SEGMENT_START.matcher(rawResult);
        // Keys other than resultStatus and result, such as memo, are read past and dropped.
        while (pos < rawResult.length() && start.find(pos)) {
            String key = start.group(1);
            int valueStart = start.end();
            // Example: in "resultStatus={9000};memo={}" the value starts at 14 and its "}" is at
            // 18, so the value is "9000" and the next search starts at 20.
            int valueEnd = findValueEnd(rawResult, valueStart);
            String value = rawResult.substring(valueStart, valueEnd);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
            // Skips the closing brace and the ";" separator.
            pos = valueEnd + 2;
        }
    }

    /**
     * A "}" inside a value is kept unless it is the last character or is directly followed by
     * ";key={".
     */
    private static int findValueEnd(String raw, int from) {
        // A separate matcher, so the outer loop's match is not disturbed.
        Matcher next = SEGMENT_START.matcher(raw);
        for (int i = raw.indexOf('}', from); i >= 0; i = raw.indexOf('}', i + 1)) {
            if (i == raw.length() - 1) {
                return i;
            }
            if (raw.charAt(i + 1) == ';' && next.find(i + 2) && next.start() == i + 2) {
                return i;
            }
        }
        // No closing brace: the value runs to the end of the text.
        return raw.length();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

package com.caldadex.alipay;

/**
 * The answer of Alipay's PayTask.pay(), a String like
 * "resultStatus={9000};memo={...};result={...}". resultStatus 9000 is paid, 8000 being confirmed,
 * 6001 cancelled by the user, 4000 failed. A key missing from the answer reads as null.
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /**
     * The text between key={ and the } that closes it: the value ends where the next ";key={"
     * starts, so braces and ';' inside result (which is JSON) are kept.
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) return null;
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.length();
        for (String other : KEYS) {
            int next = raw.indexOf(";" + other + "={", start);
            if (next >= 0 && next < end) end = next;
        }
        int close = raw.lastIndexOf('}', end - 1);
        return close >= start ? raw.substring(start, close) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

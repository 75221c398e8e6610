// Stands in for the host's usage tracker: counts clicks of trial users in memory.
package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EvaluatorTrackerUtil {
    private static final EvaluatorTrackerUtil INSTANCE = new EvaluatorTrackerUtil();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static EvaluatorTrackerUtil getInstance() {
        return INSTANCE;
    }

    public void addOrIncrementClickCountForTrialUsers(String key, String loginId) {
        counts.merge(key + "/" + loginId, 1, Integer::sum);
    }

    public int getClickCount(String key, String loginId) {
        return counts.getOrDefault(key + "/" + loginId, 0);
    }
}

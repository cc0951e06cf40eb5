/*
 * Shares one eagerly created recorder that joins parts into one line and logs it at info level.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/**
 * Builds one log line from its parts and records it in the ad log.
 */
public class ULAdvLogRecorder {
    private static final String TAG = "ULAdvLogRecorder";
    private static final ULAdvLogRecorder instance = new ULAdvLogRecorder();

    public static ULAdvLogRecorder getInstance() {
        return instance;
    }

    /**
     * Joins with "|", so ("show", "1001") gives "show|1001".
     */
    public String buildLog(String... parts) {
        return String.join("|", parts);
    }

    public void record(String log) {
        ULLog.info(TAG, log);
    }
}

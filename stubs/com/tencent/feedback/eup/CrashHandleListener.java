/*
 * Stand-in for the crash SDK's callback, run while a crash is handled.
 */
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean nativeCrashed);

    String getCrashExtraMessage(boolean nativeCrashed, String exceptionType, String crashAddress, String stacks, int nativeSiCode, long crashTime);

    byte[] getCrashExtraData(boolean nativeCrashed, String exceptionType, String crashAddress, String stacks, int nativeSiCode, long crashTime);

    boolean onCrashSaving(boolean nativeCrashed, String exceptionType, String crashAddress, String stacks, int nativeSiCode, long crashTime,
            String userId, String deviceId, String crashUuid);

    boolean onCrashHandleEnd(boolean nativeCrashed);
}

package com.tencent.feedback.eup;

/**
 * Stand-in for the crash SDK's runtime strategy.
 */
public class CrashStrategyBean {
    private int mMaxUploadNumGprs = 1;

    public void setMaxUploadNum_GPRS(int maxUploadNum) {
        mMaxUploadNumGprs = maxUploadNum;
    }
}

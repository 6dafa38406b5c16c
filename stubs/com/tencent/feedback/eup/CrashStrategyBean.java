/*
 * Stand-in for the crash SDK's runtime strategy.
 */
package com.tencent.feedback.eup;

public class CrashStrategyBean {
    private int mMaxUploadNumGprs = 1;

    public void setMaxUploadNum_GPRS(int maxUploadNum) {
        mMaxUploadNumGprs = maxUploadNum;
    }
}

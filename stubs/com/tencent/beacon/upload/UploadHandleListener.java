/*
 * Stand-in for the analytics SDK's upload callback: told once per upload that ends.
 */
package com.tencent.beacon.upload;

public interface UploadHandleListener {
    void onUploadEnd(int requestKey, int allStrategyCount, long sendSize, long receiveSize, boolean isSuccess, String errMsg);
}

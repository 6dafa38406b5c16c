/*
 * Contract for a class that supplies one piece of extra crash-report text.
 */
package com.tencent.tms.engine.statistics;

import android.content.Context;

public interface ExtraMsgHandler {
    public String getExtraMessage(Context context);
}

/*
 * Status codes: 0 success, 1 failure, -1 no data to examine.
 */
package com.tencent.tms.qlauncher.sim;

public final class ResultCode
{
  public static final int RESULT_FAIL = 1;
  public static final int RESULT_NO_DATA = -1;
  public static final int RESULT_SUCCESS = 0;
}

/*
 * Static helpers that query content provider tables through the context's ContentResolver, either
 * to test a column or to find the _id of a row in the telephony siminfo table. Each helper opens
 * its own cursor and closes it in a finally block. Exceptions are logged rather than rethrown, so
 * callers get a ResultCode value, an _id, or -1.
 */
package com.tencent.tms.qlauncher.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import qrom.component.log.QRomLog;

public final class DetectorUtils
{
  private static final String TAG = "DetectorUtils";

  /**
   * Queries the whole table and scans row by row, stopping at the first row whose named column
   * equals either value. A null cursor or zero rows gives RESULT_NO_DATA; a missing column or no
   * matching row leaves RESULT_FAIL. Example: cells "-1" then "1", checked against "0" and "1",
   * stop on the second row with RESULT_SUCCESS.
   */
  public static int detectField(Context context, Uri uri, String addedField, String addedValue1, String addedValue2)
  {
    Cursor cursor = null;
    int result = ResultCode.RESULT_FAIL;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      cursor = resolver.query(uri, null, null, null, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        boolean moved = cursor.moveToFirst();
        if (moved)
        {
          int index = cursor.getColumnIndex(addedField);
          // getColumnIndex gives -1 for an absent column, so the loop is skipped and RESULT_FAIL
          // stands.
          if (index > -1)
            do
            {
              String value = cursor.getString(index);
              if ((value != null) && ((value.equals(addedValue1)) || (value.equals(addedValue2))))
              {
                result = ResultCode.RESULT_SUCCESS;
                break;
              }
            }
            while (cursor.moveToNext());
        }
      }
      else
      {
        result = ResultCode.RESULT_NO_DATA;
      }
    }
    catch (Exception e)
    {
      // Returns whatever result was reached before the failure; the finally block still closes the
      // cursor.
      QRomLog.e(TAG, e.toString());
      return result;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Checks only that the query's columns include the name, so an empty table that has the column
   * still gives RESULT_SUCCESS.
   */
  public static int hasField(Context context, Uri uri, String addedField)
  {
    Cursor cursor = null;
    int result = ResultCode.RESULT_FAIL;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      cursor = resolver.query(uri, null, null, null, null);
      if ((cursor != null) && (cursor.getColumnIndex(addedField) > -1))
        result = ResultCode.RESULT_SUCCESS;
      return result;
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return result;
  }

  /**
   * Matches rows whose slot is simIndex or -1 and, sorted by _id descending, returns the largest
   * matching _id; no row, a null cursor or an exception gives -1. Example: rows (_id 3, slot -1)
   * and (_id 2, slot 0) with simIndex 0 return 3.
   */
  public static int get_idInDBBySimIndex(Context context, int simIndex)
  {
    Uri uri = Uri.parse("content://telephony/siminfo");
    Cursor cursor = null;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      String[] projection = { "_id", "slot" };
      String[] selectionArgs = { String.valueOf(simIndex), String.valueOf(-1) };
      cursor = resolver.query(uri, projection, "slot = ? or slot = ?", selectionArgs, "_id desc");
      if ((cursor == null) || (!cursor.moveToFirst()))
        return -1;
      return cursor.getInt(0);
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return -1;
  }

  /**
   * Same lookup keyed on icc_id, returning the largest matching _id or -1.
   */
  public static int get_idInDBBySimIccId(Context context, String iccId)
  {
    Uri uri = Uri.parse("content://telephony/siminfo");
    Cursor cursor = null;
    try
    {
      ContentResolver resolver = context.getContentResolver();
      String[] projection = { "_id", "slot" };
      String[] selectionArgs = { iccId };
      cursor = resolver.query(uri, projection, "icc_id = ?", selectionArgs, "_id desc");
      if ((cursor == null) || (!cursor.moveToFirst()))
        return -1;
      return cursor.getInt(0);
    }
    catch (Exception e)
    {
      QRomLog.e(TAG, e.toString());
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return -1;
  }
}

/*
 * Parcelable with no fields: it reports no special contents and writes nothing.
 */
package android.content.res;

import android.os.Parcel;
import android.os.Parcelable;

public class CompatibilityInfo implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so a parcel carries no data for this object.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}

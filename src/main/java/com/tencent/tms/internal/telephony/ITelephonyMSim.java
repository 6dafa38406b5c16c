/*
 * Binder glue for the multi-SIM telephony interface, which declares no calls of its own.
 * asInterface returns a local implementation, or else a Proxy that only exposes the remote binder.
 * The Stub answers only the interface-descriptor query.
 */
package com.tencent.tms.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the multi-SIM telephony binder, under the platform's interface name.
 */
public interface ITelephonyMSim extends IInterface {

	public static abstract class Stub extends Binder implements ITelephonyMSim {
		private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephonyMSim";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ITelephonyMSim asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ITelephonyMSim) {
				return (ITelephonyMSim) iin;
			}
			// The Proxy has no methods to call, so a caller can only use asBinder on it.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// This is the only code handled; every other code goes to Binder's default handling.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITelephonyMSim {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}

/*
 * Binder glue for two telephony queries that each return an int. asInterface returns a local
 * implementation when the binder is in this process, and otherwise wraps it in a Proxy. The Proxy
 * sends an empty call carrying only the interface token, then reads back the result. The Stub
 * answers the same codes by calling the implementation and writing the result after the
 * no-exception marker.
 */
package com.tencent.tms.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the phone's telephony binder, under the platform's interface name.
 */
public interface ITelephony extends IInterface {

	public static abstract class Stub extends Binder implements ITelephony {
		private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
		/**
		 * The codes are positional and must match the peer's numbering: getNetworkType is first
		 * and getCallState second.
		 */
		static final int TRANSACTION_getNetworkType = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCallState = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ITelephony asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ITelephony) {
				return (ITelephony) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getNetworkType:
				data.enforceInterface(DESCRIPTOR);
				// The result is written after writeNoException because the Proxy reads in that
				// order: readException first, then readInt.
				int networkType = getNetworkType();
				reply.writeNoException();
				reply.writeInt(networkType);
				return true;
			case TRANSACTION_getCallState:
				data.enforceInterface(DESCRIPTOR);
				int callState = getCallState();
				reply.writeNoException();
				reply.writeInt(callState);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITelephony {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getNetworkType() throws RemoteException {
				return transactForInt(TRANSACTION_getNetworkType);
			}

			@Override
			public int getCallState() throws RemoteException {
				return transactForInt(TRANSACTION_getCallState);
			}

			/**
			 * The request carries only the interface token. If the remote side reported an
			 * exception, readException throws before readInt runs. Both parcels are recycled on
			 * every path.
			 */
			private int transactForInt(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public int getNetworkType() throws RemoteException;

	public int getCallState() throws RemoteException;
}

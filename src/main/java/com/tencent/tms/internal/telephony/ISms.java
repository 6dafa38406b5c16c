/*
 * Binder glue for two SMS calls. asInterface returns the Stub itself when the binder lives in this
 * process. Otherwise it wraps the binder in a Proxy, which writes the arguments into a Parcel and
 * sends them as a transaction. Stub.onTransact reads them back in the same order and calls the
 * implementation. Both sides must agree on the descriptor, the transaction codes and the field
 * order. A single PendingIntent travels as a 0/1 presence flag, followed by its contents when the
 * flag is 1.
 */
package com.tencent.tms.internal.telephony;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the phone's SMS binder, under the platform's interface name.
 */
public interface ISms extends IInterface {

	public static abstract class Stub extends Binder implements ISms {
		private static final String DESCRIPTOR = "com.android.internal.telephony.ISms";
		/**
		 * The codes are positional: sendText is the first call and sendMultipartText the next. A
		 * peer that numbers them differently would run the wrong method.
		 */
		static final int TRANSACTION_sendText = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_sendMultipartText = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in this process that is registered under DESCRIPTOR
		 * is returned directly, so no parceling happens.
		 */
		public static ISms asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISms) {
				return (ISms) iin;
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
			case TRANSACTION_sendText:
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so these reads follow the Proxy's write
				// order: destination, service centre, text, sent intent, delivery intent.
				sendText(data.readString(), data.readString(), data.readString(), readPendingIntent(data), readPendingIntent(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_sendMultipartText:
				data.enforceInterface(DESCRIPTOR);
				// The two intent lists are read as typed lists, matching writeTypedList in the
				// Proxy. Null elements and null lists are handled by Parcel itself, not by the 0/1
				// flag.
				sendMultipartText(data.readString(), data.readString(), data.createStringArrayList(),
						data.createTypedArrayList(PendingIntent.CREATOR), data.createTypedArrayList(PendingIntent.CREATOR));
				reply.writeNoException();
				return true;
			}
			// Codes not handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static PendingIntent readPendingIntent(Parcel data) {
			// Mirrors writePendingIntent: a 0 flag means null and has nothing after it.
			return data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null;
		}

		private static class Proxy implements ISms {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void sendText(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(destAddr);
				data.writeString(scAddr);
				data.writeString(text);
				writePendingIntent(data, sentIntent);
				writePendingIntent(data, deliveryIntent);
				// transact recycles data as well as reply, so data must not be used after this
				// call.
				transact(TRANSACTION_sendText, data);
			}

			@Override
			public void sendMultipartText(String destAddr, String scAddr, List<String> parts, List<PendingIntent> sentIntents,
					List<PendingIntent> deliveryIntents) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(destAddr);
				data.writeString(scAddr);
				data.writeStringList(parts);
				data.writeTypedList(sentIntents);
				data.writeTypedList(deliveryIntents);
				transact(TRANSACTION_sendMultipartText, data);
			}

			/**
			 * Flag 0 makes the call synchronous. readException rethrows an exception that the
			 * remote side wrote into the reply. The finally block recycles both parcels even when
			 * the call throws.
			 */
			private void transact(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private static void writePendingIntent(Parcel data, PendingIntent intent) {
				if (intent != null) {
					data.writeInt(1);
					intent.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}
		}
	}

	public void sendText(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
			throws RemoteException;

	public void sendMultipartText(String destAddr, String scAddr, List<String> parts, List<PendingIntent> sentIntents,
			List<PendingIntent> deliveryIntents) throws RemoteException;
}

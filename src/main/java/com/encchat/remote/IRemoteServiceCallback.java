/*
 * The Java that aidl makes from:
 * package com.encchat.remote;
 * interface IRemoteServiceCallback {
 *     int getValue();
 *     void onNotify(int type, int resultCode, String json);
 * }
 */
package com.encchat.remote;

/**
 * Callback contract passed through IRemoteService.registerCallback: the side that registers
 * supplies a Stub, and the receiving side gets it back from asInterface as a Proxy unless both are
 * in the same process.
 */
public interface IRemoteServiceCallback extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.encchat.remote.IRemoteServiceCallback {
		/**
		 * Differs from IRemoteService's descriptor, so a binder of one interface fails
		 * enforceInterface when used as the other.
		 */
		private static final java.lang.String DESCRIPTOR = "com.encchat.remote.IRemoteServiceCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same lookup as IRemoteService.Stub.asInterface: null stays null, a local Stub is
		 * returned as is, any other binder is wrapped in a Proxy.
		 */
		public static com.encchat.remote.IRemoteServiceCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.encchat.remote.IRemoteServiceCallback))) {
				return ((com.encchat.remote.IRemoteServiceCallback) iin);
			}
			return new com.encchat.remote.IRemoteServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getValue: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getValue();
				reply.writeNoException();
				// getValue's int follows the no-exception header, the order the Proxy reads it
				// back.
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_onNotify: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				java.lang.String _arg2 = data.readString();
				this.onNotify(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.encchat.remote.IRemoteServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getValue() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getValue, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void onNotify(int type, int resultCode, java.lang.String json) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(resultCode);
					_data.writeString(json);
					// With flags 0 the caller waits until onNotify has run on the other side and
					// its reply, or the exception it reports, comes back.
					mRemote.transact(Stub.TRANSACTION_onNotify, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * getValue is FIRST_CALL_TRANSACTION + 0 and onNotify + 1; these numbers are separate from
		 * IRemoteService's, as each descriptor has its own codes.
		 */
		static final int TRANSACTION_getValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onNotify = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public int getValue() throws android.os.RemoteException;

	/**
	 * Called through a Proxy, each method throws RemoteException when the binder call fails.
	 */
	public void onNotify(int type, int resultCode, java.lang.String json) throws android.os.RemoteException;
}

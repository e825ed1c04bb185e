/*
 * The Java that aidl makes from:
 * package com.encchat.remote;
 * import com.encchat.remote.IRemoteServiceCallback;
 * interface IRemoteService {
 *     int getPid();
 *     void setNamedValue(int type, int resultCode, String json);
 *     void setAll(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
 *     void registerCallback(IRemoteServiceCallback cb);
 *     void unregisterCallback(IRemoteServiceCallback cb);
 * }
 */
package com.encchat.remote;

/**
 * Stub is extended by the object that serves the calls and turns incoming transactions into method
 * calls; Proxy wraps a remote IBinder and turns each method call into a transaction; both share
 * DESCRIPTOR and the TRANSACTION_ codes.
 */
public interface IRemoteService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.encchat.remote.IRemoteService {
		/**
		 * Every Proxy call writes this token first, and onTransact checks it with
		 * enforceInterface, which throws when the token differs, so both ends must use the same
		 * string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.encchat.remote.IRemoteService";

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// return it directly when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives null for a null binder, the Stub itself when the binder is local, so calls are
		 * plain method calls with no parcels, and otherwise a new Proxy.
		 */
		public static com.encchat.remote.IRemoteService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.encchat.remote.IRemoteService))) {
				return ((com.encchat.remote.IRemoteService) iin);
			}
			return new com.encchat.remote.IRemoteService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			// Each case reads arguments in the order the matching Proxy method writes them, for
			// example setNamedValue reads int, int, String; the two sides must change together.
			switch (code) {
			// Answers a descriptor query by writing DESCRIPTOR; no arguments are read.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getPid: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getPid();
				// The no-exception header goes before the result because the Proxy calls
				// readException before readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setNamedValue: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				java.lang.String _arg2 = data.readString();
				this.setNamedValue(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAll: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				long _arg1 = data.readLong();
				// A boolean travels as an int: the Proxy writes 1 or 0, and any non-zero value
				// reads as true.
				boolean _arg2 = (0 != data.readInt());
				float _arg3 = data.readFloat();
				double _arg4 = data.readDouble();
				java.lang.String _arg5 = data.readString();
				this.setAll(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder in the parcel turns into a null callback through asInterface, so
				// registerCallback and unregisterCallback can be handed null.
				com.encchat.remote.IRemoteServiceCallback _arg0 = com.encchat.remote.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				com.encchat.remote.IRemoteServiceCallback _arg0 = com.encchat.remote.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.encchat.remote.IRemoteService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getPid() throws android.os.RemoteException {
				// Both parcels come from the platform pool and go back in finally, also when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes the call synchronous: transact returns only after the remote
					// onTransact has filled the reply.
					mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
					// Rethrows an exception the remote side reported in the reply, so the int is
					// read only after a normal return.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setNamedValue(int type, int resultCode, java.lang.String json) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(resultCode);
					_data.writeString(json);
					mRemote.transact(Stub.TRANSACTION_setNamedValue, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setAll(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(anInt);
					_data.writeLong(aLong);
					_data.writeInt(((aBoolean) ? (1) : (0)));
					_data.writeFloat(aFloat);
					_data.writeDouble(aDouble);
					_data.writeString(aString);
					mRemote.transact(Stub.TRANSACTION_setAll, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(com.encchat.remote.IRemoteServiceCallback cb) throws android.os.RemoteException {
				transactCallback(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(com.encchat.remote.IRemoteServiceCallback cb) throws android.os.RemoteException {
				transactCallback(Stub.TRANSACTION_unregisterCallback, cb);
			}

			/**
			 * Shared by registerCallback and unregisterCallback, which differ only in the code; a
			 * null cb is sent as a null binder.
			 */
			private void transactCallback(int code, com.encchat.remote.IRemoteServiceCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order, getPid 0 to
		 * unregisterCallback 4; both ends of a call must agree on them.
		 */
		static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setNamedValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	/**
	 * Through a Proxy, each method throws RemoteException when the binder call fails, for example
	 * when the remote process has died.
	 */
	public int getPid() throws android.os.RemoteException;

	public void setNamedValue(int type, int resultCode, java.lang.String json) throws android.os.RemoteException;

	public void setAll(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;

	public void registerCallback(com.encchat.remote.IRemoteServiceCallback cb) throws android.os.RemoteException;

	public void unregisterCallback(com.encchat.remote.IRemoteServiceCallback cb) throws android.os.RemoteException;
}

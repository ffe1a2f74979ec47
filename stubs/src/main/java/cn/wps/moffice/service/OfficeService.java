/*
 * Stand-in for the WPS Office SDK's cn.wps.moffice.service.OfficeService: the AIDL interface of the WPS office
 * viewer's "ProOfficeService" (bound by action cn.wps.moffice.service.ProOfficeService in the viewer's package).
 * Only the call the app makes is kept. Stub.asInterface() wraps the binder the viewer returns; without the viewer
 * installed nothing is ever bound, so the app keeps mService == null and falls back to its own file opening.
 */
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OfficeService extends IInterface {

	/**
	 * Asks the office viewer to open the document at path (password may be empty); intent carries the open
	 * options (ThirdPackage, OpenMode, UserName...).
	 */
	void openWordDocument(String path, String password, Intent intent) throws RemoteException;

	abstract class Stub extends android.os.Binder implements OfficeService {

		private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";
		static final int TRANSACTION_openWordDocument = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local implementation when the binder is in this process, otherwise a proxy to the viewer. */
		public static OfficeService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof OfficeService) {
				return (OfficeService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_openWordDocument) {
				data.enforceInterface(DESCRIPTOR);
				String path = data.readString();
				String password = data.readString();
				Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
				openWordDocument(path, password, intent);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements OfficeService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void openWordDocument(String path, String password, Intent intent) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeString(password);
					if (intent != null) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_openWordDocument, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}

package com.dravoza.pelnoren;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The sister app's share service as HcManager binds it (action com.dravoza.pelnoren.service_v1.0),
 * written out as AIDL generates the client side: Stub.asInterface() wraps the service binder in a
 * proxy that sends each call as one transaction, numbered in the order declared here.
 */
interface IHcOpen extends IInterface {

    int getHcVersion(String appPackageName) throws RemoteException;

    String getHcVersionName(String appPackageName) throws RemoteException;

    int showUserHomeActivity(String appPackageName, String userNumber, IHcOpenResult listener) throws RemoteException;

    int showBeatActivity(String appPackageName, String beatId, IHcOpenResult listener) throws RemoteException;

    int sharePartyRoom(String appPackageName, String roomUrl, String roomName, long roomNumber, String roomCoverImageUrl,
                       String defaultShareContent, IHcOpenResult listener) throws RemoteException;

    int sharePartyLink(String appPackageName, String linkUrl, String linkName, String linkCoverImageUrl,
                       String defaultShareContent, IHcOpenResult listener) throws RemoteException;

    int sharePartyWorks(String appPackageName, String worksUrl, String worksName, String userName, String worksCoverImageUrl,
                        String defaultShareContent, IHcOpenResult listener) throws RemoteException;

    int showFunNotSupport(String appPackageName, IHcOpenResult listener) throws RemoteException;

    final class Stub {
        static final String DESCRIPTOR = "com.dravoza.pelnoren.IHcOpen";

        private Stub() {
        }

        static IHcOpen asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHcOpen) {
                return (IHcOpen) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements IHcOpen {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the arguments of one call, in the order they are declared.
             */
            private interface Arguments {
                void write(Parcel data);
            }

            private static IBinder binder(IHcOpenResult listener) {
                return listener != null ? listener.asBinder() : null;
            }

            /**
             * Sends one call; a remote exception is rethrown here.
             */
            private Parcel call(int index, Arguments arguments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    arguments.write(data);
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callForInt(int index, Arguments arguments) throws RemoteException {
                Parcel reply = call(index, arguments);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getHcVersion(String appPackageName) throws RemoteException {
                return callForInt(0, data -> data.writeString(appPackageName));
            }

            @Override
            public String getHcVersionName(String appPackageName) throws RemoteException {
                Parcel reply = call(1, data -> data.writeString(appPackageName));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int showUserHomeActivity(String appPackageName, String userNumber, IHcOpenResult listener) throws RemoteException {
                return callForInt(2, data -> {
                    data.writeString(appPackageName);
                    data.writeString(userNumber);
                    data.writeStrongBinder(binder(listener));
                });
            }

            @Override
            public int showBeatActivity(String appPackageName, String beatId, IHcOpenResult listener) throws RemoteException {
                return callForInt(3, data -> {
                    data.writeString(appPackageName);
                    data.writeString(beatId);
                    data.writeStrongBinder(binder(listener));
                });
            }

            @Override
            public int sharePartyRoom(String appPackageName, String roomUrl, String roomName, long roomNumber, String roomCoverImageUrl,
                                      String defaultShareContent, IHcOpenResult listener) throws RemoteException {
                return callForInt(4, data -> {
                    data.writeString(appPackageName);
                    data.writeString(roomUrl);
                    data.writeString(roomName);
                    data.writeLong(roomNumber);
                    data.writeString(roomCoverImageUrl);
                    data.writeString(defaultShareContent);
                    data.writeStrongBinder(binder(listener));
                });
            }

            @Override
            public int sharePartyLink(String appPackageName, String linkUrl, String linkName, String linkCoverImageUrl,
                                      String defaultShareContent, IHcOpenResult listener) throws RemoteException {
                return callForInt(5, data -> {
                    data.writeString(appPackageName);
                    data.writeString(linkUrl);
                    data.writeString(linkName);
                    data.writeString(linkCoverImageUrl);
                    data.writeString(defaultShareContent);
                    data.writeStrongBinder(binder(listener));
                });
            }

            @Override
            public int sharePartyWorks(String appPackageName, String worksUrl, String worksName, String userName, String worksCoverImageUrl,
                                       String defaultShareContent, IHcOpenResult listener) throws RemoteException {
                return callForInt(6, data -> {
                    data.writeString(appPackageName);
                    data.writeString(worksUrl);
                    data.writeString(worksName);
                    data.writeString(userName);
                    data.writeString(worksCoverImageUrl);
                    data.writeString(defaultShareContent);
                    data.writeStrongBinder(binder(listener));
                });
            }

            @Override
            public int showFunNotSupport(String appPackageName, IHcOpenResult listener) throws RemoteException {
                return callForInt(7, data -> {
                    data.writeString(appPackageName);
                    data.writeStrongBinder(binder(listener));
                });
            }
        }
    }
}

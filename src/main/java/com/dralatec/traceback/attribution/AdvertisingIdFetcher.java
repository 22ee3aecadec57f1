package com.dralatec.traceback.attribution;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdFetcher {
    private static long decodeKey = -2214793376428670707L;
    private static char[] encodedChars = {};

    public static AdvertisingIdInfo fetchInfo(Context context) throws Exception {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdServiceConnection adServiceConnection;
            context.getPackageManager().getPackageInfo(decode(19, '\0', 37).intern(), 0);
            adServiceConnection = new AdServiceConnection();
            Intent intent = new Intent(decode(51, '\0', 56).intern());
            intent.setPackage(decode(22, '\u3bd6', 107).intern());
            if (context.getApplicationContext().bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    AdvertisingIdServiceProxy advertisingIdServiceProxy = new AdvertisingIdServiceProxy(adServiceConnection.takeBinder());
                    return new AdvertisingIdInfo(advertisingIdServiceProxy.getAdvertisingId(), advertisingIdServiceProxy.isLimitAdTrackingEnabled());
                } finally {
                    context.getApplicationContext().unbindService(adServiceConnection);
                }
            } else {
                throw new IOException(decode(29, '\ubaec', 129).intern());
            }
        }
        throw new IllegalStateException(decode(37, '\u3c7f', 0).intern());
    }

    // Decodes an obfuscated string constant from the encoded character table.
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    static final class AdServiceConnection implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binder;
        private boolean binderTaken;

        private AdServiceConnection() {
            this.binderTaken = false;
            this.binder = new LinkedBlockingQueue<>(1);
        }

        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                this.binder.put(iBinder);
            } catch (InterruptedException ignored) {
            }
        }

        public final void onServiceDisconnected(ComponentName componentName) {
        }

        public final IBinder takeBinder() throws InterruptedException {
            if (this.binderTaken) {
                throw new IllegalStateException();
            }
            this.binderTaken = true;
            return this.binder.take();
        }
    }

    static final class AdvertisingIdServiceProxy implements IInterface {
        private static char[] tokenChars = {};
        private IBinder remote;

        public AdvertisingIdServiceProxy(IBinder iBinder) {
            this.remote = iBinder;
        }

        // Decodes an obfuscated string from offset, length, shift and rotation parameters.
        private static String decodeString(int[] params, String flags) {
            try {
                byte[] flagBytes = flags.getBytes("");
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(tokenChars, offset, chars, 0, length);
                char[] unpacked;
                if (flagBytes != null) {
                    unpacked = new char[length];
                    char previous = '\0';
                    for (int i = 0; i < length; i++) {
                        if (flagBytes[i] == 1) {
                            unpacked[i] = (char) ((chars[i] << 1) + 1 - previous);
                        } else {
                            unpacked[i] = (char) ((chars[i] << 1) - previous);
                        }
                        previous = unpacked[i];
                    }
                } else {
                    unpacked = chars;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(unpacked, 0, copy, 0, length);
                    System.arraycopy(copy, 0, unpacked, length - rotation, rotation);
                    System.arraycopy(copy, rotation, unpacked, 0, length - rotation);
                }
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = unpacked[length - i - 1];
                }
                if (shift > 0) {
                    for (int i = 0; i < length; i++) {
                        reversed[i] -= shift;
                    }
                }
                return new String(reversed);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public final IBinder asBinder() {
            return this.remote;
        }

        public final String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(decodeString(new int[]{}, "").intern());
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            boolean limitAdTracking = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(decodeString(new int[]{}, "").intern());
                data.writeInt(1);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() == 0) {
                    limitAdTracking = false;
                }
                return limitAdTracking;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    public static final class AdvertisingIdInfo {

        String advertisingId;

        private boolean limitAdTracking;

        public AdvertisingIdInfo() {
        }

        AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }
}

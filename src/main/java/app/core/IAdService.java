/*
 * Declares the ad and VIP operations as a Binder interface, each able to throw RemoteException
 * when called across processes. AdServiceStub lets an implementation act as its own Binder.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.godinsec.virtual.helper.proto.AdInfo;

/**
 * The ad service that the app offers its private spaces: ads, the default ad picture, ad files,
 * and the user's VIP state and features.
 */
public interface IAdService extends IInterface {
    AdInfo getAd(int channel) throws RemoteException;

    boolean requestAd(int type, int channel, int minimalPeriod) throws RemoteException;

    String getAdPath() throws RemoteException;

    String resolveAdPath(String type, boolean display) throws RemoteException;

    String downloadAdFile(String url, int delay, String address, int channel) throws RemoteException;

    boolean isAdAvailable() throws RemoteException;

    boolean resetCache() throws RemoteException;

    void resetAdState() throws RemoteException;

    boolean isVip() throws RemoteException;

    boolean hasFeature(String function) throws RemoteException;

    boolean isWithinLimit(String fun, int limit) throws RemoteException;

    /**
     * The local side of the service: a Binder that is itself the service.
     */
    abstract class AdServiceStub extends Binder implements IAdService {
        @Override
        public IBinder asBinder() {
            // Returning this means that code in the same process holding the binder holds the
            // service object itself.
            return this;
        }
    }
}

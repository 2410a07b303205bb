// Stand-in for the Play Store's in-app billing AIDL interface (generated from Google's
// IInAppBillingService.aidl, not served): the binder interface and its Stub.asInterface.
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; generated AIDL code returns a proxy instead.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }
    }
}

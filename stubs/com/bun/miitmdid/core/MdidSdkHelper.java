/*
 * Stand-in for the MSA device-id SDK's MdidSdkHelper: answers with the ids a caller set through
 * setIds, otherwise reports an unsupported device.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    /** Unsupported device. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    /** The result arrives through the listener. */
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    private static volatile IdSupplier ids;

    /** Sets the ids InitSdk answers with; setIds(null, null, null) clears them. */
    public static void setIds(final String oaid, final String vaid, final String aaid) {
        if (oaid == null && vaid == null && aaid == null) {
            ids = null;
            return;
        }
        ids = new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        };
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = ids;
        if (supplier == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        if (listener != null) {
            listener.OnSupport(true, supplier);
        }
        return INIT_ERROR_RESULT_DELAY;
    }
}

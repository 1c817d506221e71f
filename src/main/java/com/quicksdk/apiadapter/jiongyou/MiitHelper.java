/*
 * Requests device identifiers from the MSA library and forwards the OAID, VAID and AAID to an
 * updater. getDeviceIds starts the library with this object as its listener, and the library
 * reports back through OnSupport, which passes the three ids on.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Asks the MSA library for the device ids and hands them to the updater when they arrive.
 */
public class MiitHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid, String vaid, String aaid);
    }

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context context) {
        // The result code is only logged; the ids arrive through OnSupport.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.d("channel.", "MSA InitSdk result code: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // With no supplier or no updater nothing is delivered. isSupport is not checked, so ids
        // are forwarded whenever a supplier is given.
        if (supplier == null || _listener == null) {
            return;
        }
        _listener.OnIdsAvalid(supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
    }
}

package com.eldenix.sdk.utils.util;

import android.content.Context;

import java.util.UUID;

@SuppressWarnings("unused")
public class DeviceUUIDFactory {

    protected static final String PREFS_DEVICE_ID = "customUserId";
    private static DeviceUUIDFactory instance;
    protected static UUID uuid;

    private DeviceUUIDFactory(Context context) {

        // The UUID is static, so every instance shares it and the prefs lookup runs at most once
        // per process.
        if (uuid == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (uuid == null) {

                    // A stored value lets the same id survive restarts; it only changes when the
                    // prefs entry is cleared.
                    final String id = ApplicationPrefUtils.getString(context, PREFS_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id);

                    } else {
                        // Write the value out to the prefs file
                        uuid = UUID.randomUUID();
                        ApplicationPrefUtils.setString(context, PREFS_DEVICE_ID, String.valueOf(uuid));
                    }
                }
            }
        }
    }

    /**
     * Returns the shared instance. The UUID is generated randomly on first use and persisted to the prefs file.
     */
    public static DeviceUUIDFactory getInstance(Context context) {
        // Unlike the UUID, the instance itself is created without locking, so two threads may both
        // construct one; they still share the single static UUID.
        if (null == instance) {
            instance = new DeviceUUIDFactory(context);
        }
        return instance;
    }

    public String getDeviceUUID() {
        return uuid.toString();
    }
}

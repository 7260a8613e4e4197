package com.taobao.alijk.address;

import com.tmall.wireless.address.core.AddressDataManager;

/**
 * Loads the address library's division data, once per process, before an area selector is used.
 */
public class AddressInitializer {

    private static boolean initialized;

    public static synchronized void ensureInit() {
        if (!initialized) {
            AddressDataManager.load();
            initialized = true;
        }
    }
}

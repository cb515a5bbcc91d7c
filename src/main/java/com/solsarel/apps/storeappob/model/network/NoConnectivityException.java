package com.solsarel.apps.storeappob.model.network;

import java.io.IOException;

/**
 * An IOException subtype whose getMessage always returns the same fixed text.
 */
public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "網路連線失敗，請檢查網路！";
    }
}

package com.ralrarel.sdk.app.ag300;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.protocol.AbstractResponse;

import java.util.Properties;

/**
 * SDK configuration for the AG300 device: fixed identifiers, ports and codebook handed to the
 * base application, plus routing of device-specific responses.
 */
public class AG300Application extends AbstractApplication {

    /**
     * The LongTooth app key is a credential this tree does not hold: it comes from the system
     * property longtooth.app.key, else the placeholder.
     */
    private static final String LongTooth_AppKey = "LONGTOOTH_APP_KEY_PLACEHOLDER";

    /**
     * Order matters: the server picks an entry by index, 0 to 4 here, and the crypt key is taken
     * from that entry.
     */
    private static final String[] AG300_CODE_BOOK = {"CODE_BOOK_KEY_PLACEHOLDER_1", "CODE_BOOK_KEY_PLACEHOLDER_2", "CODE_BOOK_KEY_PLACEHOLDER_3", "CODE_BOOK_KEY_PLACEHOLDER_4", "CODE_BOOK_KEY_PLACEHOLDER_5"};

    /**
     * @return {@link com.ralrarel.sdk.beans.NetManagerType}; the app keeps several gateways through MultiNetManager
     */
    @Override
    public NetManagerType netManagerType() {
        return NetManagerType.Multi;
    }

    @Override
    public Properties getLTProperties() {
        // Keeps the base default, null.
        return super.getLTProperties();
    }

    @Override
    public String[] getCryptCodeBook() {
        return AG300_CODE_BOOK;
    }

    @Override
    public byte getDevieType() {
        return (byte) 3;
    }

    @Override
    public byte getCustomerId() {
        return (byte) 0;
    }

    @Override
    public int getIPV4Port() {
        return 48995;
    }

    @Override
    public int getLTAppId() {
        return 13;
    }

    @Override
    public String getLTAppKey() {
        return System.getProperty("longtooth.app.key", LongTooth_AppKey);
    }

    @Override
    public int getLTDevId() {
        return 1000;
    }

    @Override
    public byte getPnpUnitSubType() {
        return (byte) 3;
    }

    @Override
    public byte getPnpUnitType() {
        return (byte) 3;
    }

    @Override
    public byte getVersion() {
        return (byte) 3;
    }

    @Override
    public boolean autoPnp() {
        return true;
    }

    @Override
    public AbstractResponse processCustomerResponse(@NonNull String address, short command) {
        // Event types the core doesn't handle go to AG300Response. A null result there means the
        // frame is dropped as unknown.
        return AG300Response.processResponse(address, command);
    }
}

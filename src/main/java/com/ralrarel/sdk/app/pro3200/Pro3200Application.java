/*
 * Supplies the fixed configuration that a device application of this type hands to
 * AbstractApplication: connection mode, port and ids, key strings, device type bytes and the
 * auto-PnP choice. Every override returns a constant except two. getLTProperties defers to the
 * base class. processResponse receives each incoming command code and passes it to
 * Pro3200Response.processResponse, which turns the ACKs specific to this device into typed
 * response objects.
 */
package com.ralrarel.sdk.app.pro3200;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.protocol.AbstractResponse;

import java.util.Properties;

public class Pro3200Application extends AbstractApplication{

    private static final String LongTooth_AppKey = "LONGTOOTH_APP_KEY_PLACEHOLDER";
    /**
     * These five key strings are returned by getCryptCodeBook as this same array object, so a
     * caller that writes into the result changes it for every later call.
     */
    private static final String[] Pro3200_CODE_BOOK = {"CODE_BOOK_KEY_PLACEHOLDER_1", "CODE_BOOK_KEY_PLACEHOLDER_2", "CODE_BOOK_KEY_PLACEHOLDER_3", "CODE_BOOK_KEY_PLACEHOLDER_4", "CODE_BOOK_KEY_PLACEHOLDER_5"};

    /**
     * @return {@link com.ralrarel.sdk.beans.NetManagerType}
     */
    @Override
    public NetManagerType netManagerType() {
        // Single picks the one-connection mode of NetManagerType rather than Multi.
        return NetManagerType.Single;
    }

    /**
     * @return 若为空、及返回空 否则 返回对应的LoogTooth配置的{@link java.util.Properties}
     */
    @Override
    public Properties getLTProperties() {
        // Delegates entirely to AbstractApplication, so any LT properties come from the base
        // class.
        return super.getLTProperties();
    }

    /**
     * @return 此处可有可无
     */
    @Override
    public String[] getCryptCodeBook() {
        return Pro3200_CODE_BOOK;
    }

    /**
     * 设备应用
     */
    @Override
    public byte getDevieType() {
        return (byte) 3;
    }

    /**
     * @return 此设备的开发人员的ID 没有则默认 0
     */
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
        return LongTooth_AppKey;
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

    /**
     * 返回自动PNP（自动注册）配置<br/>
     * 1.true 收到Device Ready后自动回复PnP ACK<br/>
     * 2.false 提交设备信息后待用户输入密码后再回复PnP ACK
     */
    @Override
    public boolean autoPnp() {
        return true;
    }

    /**
     * 可重写此方法，自行处理
     */
    @Override
    public AbstractResponse processCustomerResponse(@NonNull String address, short command) {
        // Yields null for every command code that Pro3200Response does not recognise, so callers
        // of this hook must handle a null response.
        return Pro3200Response.processResponse(address, command);
    }
}

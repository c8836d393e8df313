package com.ralrarel.sdk.beans;

/**
 * A mutable holder for one CrypteInfo; it stays null until setCrypteInfo is called.
 */
public class CrypteInfoWrap {

    private CrypteInfo crypteInfo;


    public CrypteInfo getCrypteInfo() {
        return crypteInfo;
    }

    public void setCrypteInfo(CrypteInfo crypteInfo) {
        this.crypteInfo = crypteInfo;
    }
}

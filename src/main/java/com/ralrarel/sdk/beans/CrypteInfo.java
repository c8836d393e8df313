/*
 * An immutable pair of a password string and an algorithm byte, both set once in the constructor
 * and only read afterwards.
 */
package com.ralrarel.sdk.beans;

public class CrypteInfo {

    private String password;

    private byte algorithm;

    public CrypteInfo(String password, byte algorithm) {
        this.password = password;
        this.algorithm = algorithm;
    }

    public String getPassword() {
        return password;
    }


    public byte getAlgorithm() {
        return algorithm;
    }
}

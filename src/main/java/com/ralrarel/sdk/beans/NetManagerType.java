package com.ralrarel.sdk.beans;

/**
 * 网络链接管理
 */
public enum NetManagerType {
    /**
     * 单一连接
     */
    Single,
    /**
     * 多连接
     */
    Multi,
}

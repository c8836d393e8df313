/*
 * Extends SimpleAccount with the bookkeeping a live connection needs: whether to auto-register and
 * auto-PnP, the last register time and a count of missed keep-alives. Setters return this, so
 * calls can be chained. The state tests compare against the ordered State ints inherited from
 * SimpleAccount.
 */
package com.ralrarel.sdk.beans;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 仅SDK内部使用<br/>
 * 改动避免造成不必要影响
 *
 */
public final class InnerAccount extends SimpleAccount {

    private static final long serialVersionUID = -6427152431655541140L;

    private boolean autoRegister = false;
    private boolean autoPnp = false;
    private long mLastRegisterTime;
    /**
     * A running counter that plusMisKeepAliveTimes raises and resetMisKeepAliveTimes sets back to
     * 0.
     */
    private long mMisKeepAliveTimes = 0;

    public InnerAccount(@NonNull SimpleAccount account, boolean autoRegistered) {
        this(account, autoRegistered, false);
    }

    public InnerAccount(@NonNull SimpleAccount account, boolean autoRegistered, boolean autoPnp) {
        // This super constructor sets state to None, so a new InnerAccount never carries over the
        // connection state of the account it wraps.
        super(account.getUsername(), account.getPassword(), account.getAddress(), account.getAlias());
        // Auto-register is kept only when a password exists; for example, autoRegistered true with
        // a null or empty password stores false.
        this.autoRegister = autoRegistered && !TextUtils.isEmpty(password);
        // Overwrites the fresh timestamp set by the super constructor, so the wrapper keeps the
        // original account's creation time.
        this.createTimeMillis = account.getCreateTimeMillis();
        this.autoPnp = autoPnp;
    }

    public InnerAccount setPassword(String password) {
        this.password = password;
        return this;
    }

    public InnerAccount setAutoRegister(boolean autoRegister) {
        this.autoRegister = autoRegister;
        return this;
    }

    public boolean isAutoRegister() {
        // Checks the password again on every read, because setAutoRegister can set the flag
        // without one and setPassword can clear the password later.
        return autoRegister == true && !TextUtils.isEmpty(password);
    }

    public InnerAccount setAutoPnp(boolean autoPnp) {
        this.autoPnp = autoPnp;
        return this;
    }

    public boolean isAutoPnp() {
        return autoPnp;
    }

    /**
     * or not connecting
     */
    public boolean isConnecting() {
        return state == State.Connecting;
    }

    /**
     * or not connected
     */
    public boolean isConnected() {
        return state == State.Connected;
    }

    /**
     * is Connected / Registered ? 判断是否至少设备 连接上，这代表此连接可以和设备进行通信
     *
     * @return true / false
     */
    public boolean isAtLeastConnected() {
        // Relies on the numeric order None 0 < Connecting 1 < Connected 2 < Registered 3, so both
        // Connected and Registered count as connected.
        return state >= State.Connected;
    }

    public long getLastRegisterTime() {
        return mLastRegisterTime;
    }

    public long getMisKeepAliveTimes() {
        return mMisKeepAliveTimes;
    }

    public InnerAccount setState(@State int state) {
        this.state = state;
        return this;
    }

    public InnerAccount setLastRegisterTime(long lastRiseTime) {
        this.mLastRegisterTime = lastRiseTime;
        return this;
    }

    public InnerAccount plusMisKeepAliveTimes(long increment) {
        // Adds the increment with no upper bound; a negative increment lowers the count.
        this.mMisKeepAliveTimes += increment;
        return this;
    }

    public InnerAccount resetMisKeepAliveTimes() {
        this.mMisKeepAliveTimes = 0;
        return this;
    }
}

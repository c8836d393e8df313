/*
 * Keeps the one account currently in use and routes every account, command and pnp request through
 * a private HandlerThread, so all reads and writes of mCurrentAccount happen on that thread
 * without locks. Public methods only post a message whose what is a top-level PrivateConstant code
 * and whose arg1 is a sub-code; handleMessage then calls MultiNetManager. Automatic pnp results
 * come back from PnpDiscoverProcessor through autoPnpRegister and are used only if the account
 * they were started for is still current.
 */
package com.ralrarel.sdk.core;

import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Start;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Stop;
import static com.ralrarel.sdk.core.PrivateConstant.SendCommand;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Add;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_AddAutoPnp;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Removed;

import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.InnerAccount;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;

/**
 * Keeps the current single account and forwards account, command and pnp
 * requests to MultiNetManager on its own handler thread.
 */
public final class SingleNetManager implements Handler.HandlerCallBack {
    private static final String TAG = "SingleNetManager";
    /**
     * Read and written only inside handleMessage on the handler thread; the public methods never
     * touch it directly.
     */
    private SimpleAccount mCurrentAccount = null;
    private HandlerThread mHandlerThread = null;
    private static final String mHandlerThreadName = "mHandlerThread-SingleNetManager";
    private Handler mHandler = null;

    /**
     * The thread is started before the Handler is built because the Handler needs its Looper, and
     * getLooper waits for the started thread to create one.
     */
    private SingleNetManager() {
        mHandlerThread = new HandlerThread(mHandlerThreadName, 5);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    public static SingleNetManager instance() {
        return NetManagerHolder.INSTANCE;
    }


    private static class NetManagerHolder {
        static final SingleNetManager INSTANCE = new SingleNetManager();
    }

    /**
     * Every entry point goes through here: arg1 carries the sub-code and obj the payload, which
     * may be null.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Differs from register only in the true flag given to InnerAccount; handleMessage passes
     * isAutoRegister() on as the autoPnp argument.
     */
    public void autoRegister(SimpleAccount account) {
        if(account != null) {
            sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(account, true));
        }
    }

    public void register(SimpleAccount account) {
        if(account != null) {
            sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(account, false));
        }

    }

    /**
     * Removing when no account is set does nothing in handleMessage.
     */
    public void unregister() {
        sendMessage(SyncAccount, SyncAccount_Removed, null);
    }


    public void sendCommand(AbstractCommand command){
        if(command != null){
            sendMessage(SendCommand, 0, command);
        }
    }


    public void startPnp(){
        sendMessage(PnpCommand, PnpCommand_Start,null);
    }


    public void stopPnp(){
        sendMessage(PnpCommand, PnpCommand_Stop,null);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SyncAccount : {
                switch (msg.arg1){
                    case SyncAccount_Add: {
                        // The cast holds because both senders of this sub-code post an
                        // InnerAccount, and the next assignment shows that InnerAccount is
                        // assignable to SimpleAccount.
                        final InnerAccount account = (InnerAccount) msg.obj;
                        // The outgoing account's address, or null when there was none, is handed
                        // to singleRegister together with the replacement.
                        String unattachedAddress = null;
                        if(mCurrentAccount != null){
                            unattachedAddress = mCurrentAccount.getAddress();
                        }
                        mCurrentAccount = account;
                        boolean autoPnp = account.isAutoRegister();
                        MultiNetManager.instance().singleRegister(unattachedAddress, mCurrentAccount, autoPnp);
                        break;
                    }

                    case SyncAccount_Removed: {
                        if(mCurrentAccount != null){
                            final String unattachedAddress = mCurrentAccount.getAddress();
                            MultiNetManager.instance().singleUnregister(unattachedAddress);
                            mCurrentAccount = null;
                        }
                        break;
                    }

                    case SyncAccount_AddAutoPnp: {
                        AutoPnpCombAccount autoPnpCombAccount = (AutoPnpCombAccount)msg.obj;
                        SimpleAccount other = autoPnpCombAccount.getOther();
                        SimpleAccount account = autoPnpCombAccount.getAccount();
                        long otherCreateTime = other.getCreateTimeMillis();
                        // The result is used only if the current account equals the one the search
                        // started for and has the same creation time. A result that arrives after
                        // the account was replaced is ignored, even when the replacement matches
                        // by ifEquals but was created at another time.
                        if(mCurrentAccount != null && mCurrentAccount.ifEquals(other) && mCurrentAccount.getCreateTimeMillis() == otherCreateTime){
                            if(account != null){
                                // A different discovered account replaces the current one with
                                // autoPnp set to true. An equal or null result keeps the current
                                // account and calls singleRegister with nulls and false.
                                if(!mCurrentAccount.ifEquals(account)){
                                    LogUtil.d(TAG,"SyncAccount_AddAutoPnp : unregister other : and register auto pnp account : ",account.getAddress());
                                    final String unattachedAddress = mCurrentAccount.getAddress();
                                    mCurrentAccount = account;
                                    MultiNetManager.instance().singleRegister(unattachedAddress, mCurrentAccount, true);
                                }else {
                                    LogUtil.d(TAG,"SyncAccount_AddAutoPnp : auto pnp result account ifEquals current : and do nothing");
                                    MultiNetManager.instance().singleRegister(null, null, false);
                                }
                            } else {
                                LogUtil.d(TAG,"SyncAccount_AddAutoPnp : auto pnp result account = null: and do nothing");
                                MultiNetManager.instance().singleRegister(null, null, false);
                            }

                        } else {
                            LogUtil.d(TAG,"SyncAccount_AddAutoPnp : other not macth mCurretAccount, and ignore auto pnp result");
                        }
                        break;
                    }

                    default:{
                        break;
                    }
                }
                break;
            }

            case SendCommand:{
                AbstractCommand command = (AbstractCommand)msg.obj;
                // Commands sent while no account is set are dropped; otherwise the current
                // account's address is set on the command before it is forwarded.
                if(mCurrentAccount != null){
                    command.setAddress(mCurrentAccount.getAddress());
                    MultiNetManager.instance().sendCommand(command);
                }
                break;
            }

            // Pnp start and stop carry no payload and do not depend on the current account.
            case PnpCommand :{
               switch (msg.arg1){
                   case PnpCommand_Start :{
                       MultiNetManager.instance().startPnp();
                       break;
                   }

                   case PnpCommand_Stop :{
                       MultiNetManager.instance().stopPnp();
                       break;
                   }
                   default:
                       break;
               }
               break;
           }
           default:
               break;
        }
    }

    /**
     * Package-private entry used by PnpDiscoverProcessor when an automatic search ends; account is
     * null when nothing was found or Wi-Fi was not the network at the end.
     */
    void autoPnpRegister(SimpleAccount account,@NonNull SimpleAccount other) {
        sendMessage(SyncAccount, SyncAccount_AddAutoPnp, new AutoPnpCombAccount(account,other));
    }


    /**
     * Bundles the discovered account, possibly null, with the account the search was started for,
     * so both travel in one message obj.
     */
    private static final class AutoPnpCombAccount {
        private SimpleAccount account;
        private SimpleAccount other;

        public AutoPnpCombAccount(SimpleAccount account, @NonNull SimpleAccount other) {
            this.account = account;
            this.other = other;
        }

        public SimpleAccount getAccount() {
            return this.account;
        }

        public SimpleAccount getOther() {
            return this.other;
        }
    }
}

/*
 * Finds a device account on the local Wi-Fi by broadcasting a pnp discover frame over UDP and
 * parsing the ACK that comes back. A singleton keeps two slots, a manual search and an automatic
 * one tied to an existing account, and each slot has its own lock. Start and stop requests hop
 * onto FixedThreadPool, while the searches themselves run one at a time on a private single-thread
 * executor. Each run reports once through processPnpResult, which acts only when the reporting
 * runnable is still the one held in its slot; it then either publishes a PnpDiscoverResultEvent or
 * hands both accounts to SingleNetManager.
 */
package com.ralrarel.sdk.core;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.event.PnpDiscoverResultEvent;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Discovers a device account by UDP broadcast on the local network.
 */
public class PnpDiscoverProcessor {
    private static final String TAG = "PnpDiscoverProcessor";
    // a run can point it elsewhere (e.g. 127.0.0.1) with the system property pnp.broadcast.address
    private static final String broadCastAddress = System.getProperty("pnp.broadcast.address", "255.255.255.255");
    //try times
    private static final int MAX_PNP_COUNT = 10;
    //receive timeout
    private static final int PNP_WAIT_TIME_MILLS = 500;
    /**
     * Guards mPnpRunnable, the manual search slot. processPnpResult takes this lock before
     * mAutoPnpLock, and no code here takes the two in the opposite order.
     */
    private Object mPnpLock = new Object();
    private PnpDiscoverRunnable mPnpRunnable = null;

    /**
     * Guards mAutoPnpRunnable, the automatic search slot, which holds at most one run at a time.
     */
    private Object mAutoPnpLock = new Object();
    private PnpDiscoverRunnable mAutoPnpRunnable = null;

    /**
     * Because this executor has one thread, queued searches run one after another. A new run waits
     * until the previous one leaves its loop, which for a stopped run can take up to one receive
     * timeout plus the 200 ms pause.
     */
    private Executor mSingleThreadPool = null;

    private AbstractPublisher mPublisher = null;

    /**
     * Built on the first call to instance() through the holder class, taking the publisher from
     * the application context at that moment.
     */
    private PnpDiscoverProcessor() {
        mPublisher = AbstractApplication.getContext().getPublisher();
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    static PnpDiscoverProcessor instance() {
        return PnpDiscoverProcessorHolder.INSTANCE;
    }


    /**
     * Does nothing if an automatic search is already active, even one for a different other
     * account; the slot is freed only by stopAutoPnp or when processPnpResult accepts that run's
     * result.
     */
    void startAutoPnp(@NonNull final SimpleAccount other) {

        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mAutoPnpLock) {
                    if(mAutoPnpRunnable == null) {
                        mAutoPnpRunnable = new PnpDiscoverRunnable(other);
                        mSingleThreadPool.execute(mAutoPnpRunnable);
                    }
                }
            }
        });
    }

    void stopAutoPnp() {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mAutoPnpLock) {
                    if(mAutoPnpRunnable != null) {
                        mAutoPnpRunnable.stop();
                        mAutoPnpRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * Unlike the automatic search, a new manual request replaces the current one: the old run is
     * flagged to stop, and any late result it sends no longer matches the slot and is dropped.
     */
    void startPnp() {

        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPnpLock) {
                    if(mPnpRunnable != null) {
                        mPnpRunnable.stop();
                        mPnpRunnable = null;
                    }
                    mPnpRunnable = new PnpDiscoverRunnable(null);
                    mSingleThreadPool.execute(mPnpRunnable);
                }
            }
        });
    }


    void stopPnp() {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPnpLock) {
                    if(mPnpRunnable != null) {
                        mPnpRunnable.stop();
                        mPnpRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * Runs on the search thread. A null other marks a manual run, whose result is published even
     * when account is null (no device found or no Wi-Fi), after which the slot is cleared. A
     * non-null other marks an automatic run, whose result, null or not, goes to SingleNetManager
     * once the slot is cleared. Results from runnables no longer held in their slot are ignored.
     */
    private void processPnpResult(@NonNull PNPResult pnpResult) {
        synchronized (mPnpLock) {
            final Runnable runnable = pnpResult.getRunnable();
            SimpleAccount other = pnpResult.getOther();
            SimpleAccount account = pnpResult.getAccount();
            if(other == null) {
                if(runnable == mPnpRunnable){
                    mPublisher.publish(new PnpDiscoverResultEvent(account));
                    mPnpRunnable.stop();
                    mPnpRunnable = null;
                }
            } else {
                synchronized (mAutoPnpLock) {
                    if(runnable == mAutoPnpRunnable) {
                        mAutoPnpRunnable = null;
                        SingleNetManager.instance().autoPnpRegister(account, other);
                    }
                }
            }
        }
    }


    /**
     * Builds the pnp discover packet:
     *  output data contains frame head and command data;
     */
    private static byte[] buildPnpDiscoverCommand(byte pnpUnitType,byte pnpUnitSubType) throws Exception {

        // The frame is a FrameHeadLen-byte head followed by the command payload. The head is built
        // with the payload length, and the payload is copied in at offset 40 only when that length
        // is positive.
        PPCommand.PPPnpDiscverCMD discoverCMD = new PPCommand.PPPnpDiscverCMD(broadCastAddress, pnpUnitType, pnpUnitSubType);
        byte[] data = discoverCMD.getData();
        FrameHead frameHead = new FrameHead(PPCommand.EVT_UNIT_PNP_DISCOVER, null, data == null ? 0 : data.length,false);
        byte[] frame = frameHead.buildFrameByteArray();
        if (frameHead.getPayLoadLength() > 0){
            System.arraycopy(data, 0, frame, PrivateConstant.FrameHeadLen, data.length);
        }

        return frame;
    }


    /**
     * Parses a pnp discover ACK into an account, or returns null.
     */
    private static SimpleAccount processPnpDiscoverACK(@NonNull byte[] receiveData,@NonNull String addr) throws Exception {

        byte[] frameHeadByte = new byte[PrivateConstant.FrameHeadLen];
        // The only caller passes at least FrameHeadLen + 2 bytes, so copying the head cannot run
        // past the array.
        System.arraycopy(receiveData, 0, frameHeadByte, 0, PrivateConstant.FrameHeadLen);
        //analysis frame head
        FrameHead frameHead = FrameHead.checkFrameHead(frameHeadByte,PrivateConstant.FrameHeadLen);
        if (frameHead == null || frameHead.getEventType() != PPResponse.EVT_UNIT_PNP_ACK) {
            return null;
        }

        //check whether both account and password exist or not
        if(frameHead.getPayLoadLength() <= 2){
            return null;
        }

        // For example, a 50-byte datagram whose head claims 12 payload bytes has only 10 bytes
        // after the head and is rejected below.
        byte[] payload = new byte[frameHead.getPayLoadLength()];
        // Rejects a head that claims more payload than the datagram holds after the head.
        if((receiveData.length - PrivateConstant.FrameHeadLen) < frameHead.getPayLoadLength()){
            return null;
        }
        System.arraycopy(receiveData, PrivateConstant.FrameHeadLen, payload, 0, frameHead.getPayLoadLength());


        //analysis frame payload(user name and password)
        PPResponse.PPPnpDiscoverACK discoverAck = new PPResponse.PPPnpDiscoverACK(addr);
        discoverAck.setData(payload);
        //get package contained account/password
        PPResponse.PnpDiscoverACK pnpDiscoverACK = discoverAck.pnpDiscoverACK;
        // A missing ACK, or one that fails its own check, ends the attempt with null, and run
        // moves on to the next round.
        if(pnpDiscoverACK == null || !pnpDiscoverACK.isCorrect()) {
            return null;
        }

        String account = ObbefenPPUtils.UTF8ByteToString(pnpDiscoverACK.phoneNumber, pnpDiscoverACK.phoneNumberLen);
        String password = ObbefenPPUtils.UTF8ByteToString(pnpDiscoverACK.password, pnpDiscoverACK.passwordLen);


        // Both fields must decode to non-empty text; otherwise the reply counts as no answer.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
            return null;
        }

        return new SimpleAccount(account, password,addr);

    }

    /**
     * Sends pnp discover broadcasts and waits for an answer.
     */
    private static final class PnpDiscoverRunnable implements Runnable{

        /**
         * Volatile so that stop() called from another thread is seen both by the loop and by the
         * final check before reporting.
         */
        private volatile boolean isRun = true;

        /**
         * Null for a manual search; for an automatic search, the account the search was started
         * for, passed back unchanged in the result.
         */
        private SimpleAccount other = null;

        public PnpDiscoverRunnable(SimpleAccount other){
            this.isRun = true;
            this.other = other;
        }

        public void stop(){
            this.isRun = false;
        }

        @Override
        public void run() {

            AbstractApplication context = AbstractApplication.getContext();
            byte pnpUnitType = context.getPnpUnitType();
            byte pnpUnitSubType = context.getPnpUnitSubType();
            int port = context.getIPV4Port();

            SimpleAccount account = null;

            // With 10 rounds, each waiting up to 500 ms for a reply and then sleeping 200 ms, a
            // run that gets no answer lasts roughly 7 seconds.
            int count = MAX_PNP_COUNT;

            // The network type is read once before the loop and again after each round while the
            // run is active, so losing Wi-Fi ends the loop at the next check.
            NetWorkType type = Tools.checkNetWorkType();
            while(isRun && count > 0 && type == NetWorkType.WIFI){
                count--;

                DatagramSocket datagramSocket = null;
                try {
                    //packaging
                    LogUtil.i(TAG,"UDP PNP : start pnp for the times = ",(MAX_PNP_COUNT - count));
                    byte[] pnpCommand = buildPnpDiscoverCommand(pnpUnitType,pnpUnitSubType);
                    InetAddress host = InetAddress.getByName(broadCastAddress);
                    DatagramPacket putPacket = new DatagramPacket(pnpCommand,pnpCommand.length,host,port);
                    datagramSocket = new DatagramSocket();
                    //set receive timeout
                    datagramSocket.setSoTimeout(PNP_WAIT_TIME_MILLS);
                    //start pnp
                    datagramSocket.send(putPacket);

                    //get UDP command from ACK
                    byte[] receiveData = new byte[1024];
                    DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
                    // Blocks for at most PNP_WAIT_TIME_MILLS; a timeout throws
                    // SocketTimeoutException, which the catch below turns into another round.
                    datagramSocket.receive(receivedPacket);
                    //if received pack len < FrameHeadLen + 2, and ignore this pack
                    if(isRun && receivedPacket.getLength() >= PrivateConstant.FrameHeadLen + 2){
                        String addr = receivedPacket.getAddress().getHostAddress();
                        // The copy trims the 1024-byte buffer to the bytes actually received, so
                        // the payload length check in processPnpDiscoverACK compares against the
                        // real datagram size.
                        account = processPnpDiscoverACK(Arrays.copyOf(receiveData, receivedPacket.getLength()),addr);
                        //if account get from receive pack is null, try again
                        if(account != null){
                            LogUtil.i(TAG,"UDP PNP : username = ",account.getUsername(),
                                    " :address = ",account.getAddress());

                            // Leaving the loop here still runs the finally block, so the socket is
                            // closed and the network type refreshed before the result is reported.
                            break;
                        }
                    } else {
                        LogUtil.i(TAG,"UDP PNP : received pack len < FrameHeadLen + 2 or thread is stop!");
                    }
                } catch (Exception e) {
                    // timeouts and send errors are retried in the next round
                } finally {
                    // A fresh socket is opened for each round and closed here, whether the round
                    // succeeded, timed out or failed.
                    if(datagramSocket != null && !datagramSocket.isClosed()){
                        try{
                            datagramSocket.close();
                        }catch (Exception e1) {
                        }
                    }

                    if(isRun) {
                        type = Tools.checkNetWorkType();
                    }
                }

                SystemClock.sleep(200);
            }

            // A stopped run reports nothing. A run that is still active reports exactly once, with
            // a null account if Wi-Fi is not the network at the end, so its slot is released even
            // when nothing was found.
            if(isRun) {
                if(type != NetWorkType.WIFI) {
                    account = null;
                }
                PNPResult pnpResult = new PNPResult(this, account,other);
                PnpDiscoverProcessor.instance().processPnpResult(pnpResult);
            } else {
                LogUtil.i(TAG,"UDP PNP : this udp pnp runnable is stop and do nothing!");
            }
        }
    }

    /**
     * Carries the runnable itself so processPnpResult can tell a current run from one that has
     * been replaced.
     */
    private static class PNPResult {
        private Runnable runnable;
        private SimpleAccount account;
        private SimpleAccount other;

        public PNPResult(@NonNull Runnable runnable, SimpleAccount account, @NonNull SimpleAccount other) {
            this.runnable = runnable;
            this.account = account;
            this.other = other;
        }

        public Runnable getRunnable() {
            return this.runnable;
        }

        public SimpleAccount getAccount() {
            return this.account;
        }

        public SimpleAccount getOther() {return this.other;}
    }

    private static final class PnpDiscoverProcessorHolder {
        public static final PnpDiscoverProcessor INSTANCE = new PnpDiscoverProcessor();
    }

}

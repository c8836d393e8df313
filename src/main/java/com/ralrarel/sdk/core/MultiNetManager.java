/*
 * Manages device accounts and drives their connect, register and keep-alive cycle, publishing the
 * results as events. Every public or package method only posts a Message to a private
 * HandlerThread, and handleMessage does all the work on that thread, so mAccounts is read and
 * changed from that single thread. Lower layers report back through syncConnection and
 * sendResponse, which post further messages into the same queue. Connections and sends go to
 * DefaultProcessor, PnP discovery goes to PnpDiscoverProcessor, results go to the application's
 * publisher, and keep-alive timer start/stop requests go out as local broadcasts.
 */
package com.ralrarel.sdk.core;

import static com.ralrarel.sdk.core.PrivateConstant.AcceptResponse;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Start;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Stop;
import static com.ralrarel.sdk.core.PrivateConstant.SendCommand;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Add;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_ObtainAll;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Removed;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_RemovedAll;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_ConnectFailed;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_Connected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_Disconnected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_KeepAlive;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_LTConnected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_LTDisconnected;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.InnerAccount;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.beans.SimpleAccount.State;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiNetManager implements Handler.HandlerCallBack {

	private static final String TAG = "MultiNetManager";

	private static final String mHandlerThreadName = "mHandlerThread-MultiNetManager"; // 管理调度线程

	private LocalBroadcastManager mLocalBroadcastManager; // 本地广播

	/**
	 * Keyed by device address, so one address holds at most one account; it is an ArrayMap with no
	 * locking and is touched only from handler-thread code.
	 */
	private Map<String, InnerAccount> mAccounts; // 所有设备账户信息
	/**
	 * Taken from the application context once; when it is null, publishMessage drops every event.
	 */
	private AbstractPublisher mPublisher; // 发布
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	/**
	 * Read once at construction and used only by singleRegister when it builds its InnerAccount.
	 */
	private boolean mAutoPnp; // 是否开启pnp
	private String mAppVersion; // App版本
	private byte mDeviceType; // 设备类型

	/**
	 * Reads the app version, PnP flag, device type and publisher once, so later changes in the
	 * application context are not seen by this manager.
	 */
	private MultiNetManager() {
		mLocalBroadcastManager = null;
		mAccounts = null;
		mPublisher = null;
		mHandlerThread = null;
		mHandler = null;
		mAutoPnp = false;
		mAppVersion = "";
		mDeviceType = 0;

		mAppVersion = Tools.getAppVersion();

		AbstractApplication context = AbstractApplication.getContext();

		mAutoPnp = context.autoPnp();// 是否开启pnp
		mDeviceType = context.getDevieType();// 设备类型
		mPublisher = context.getPublisher();

		// 所有设备账户信息初始化
		mAccounts = new ArrayMap<>();
		// 本地广播初始化
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(context);

		// 线程
		mHandlerThread = new HandlerThread(mHandlerThreadName, 5);
		// The thread must be started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that is not alive.
		mHandlerThread.start();

		mHandler = new Handler(mHandlerThread.getLooper(), this);
	}

	/**
	 * The holder class is initialized on the first instance() call, so the manager and its thread
	 * are created then, exactly once.
	 */
	private static class NetManagerHolder {
		static final MultiNetManager INSTANCE = new MultiNetManager();
	}

	
	public static MultiNetManager instance() {
		return NetManagerHolder.INSTANCE;
	}

	/**
	 * Does nothing when there is no handler; otherwise the message is handled later, in queue
	 * order, on the manager thread.
	 */
	private void sendMessage(int id, int arg, Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = id;
			msg.arg1 = arg;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	/**
	 * Stops every connection and empties the map without publishing any removal event.
	 */
	public void removeAllAccounts() {
		sendMessage(SyncAccount, SyncAccount_RemovedAll, null);
	}

	/**
	 * The answer arrives as an ObtainAllAccountsEvent through the publisher, not as a return
	 * value.
	 */
	public void obtainAllAccounts() {
		sendMessage(SyncAccount, SyncAccount_ObtainAll, null);
	}

	
	/**
	 * Posts with what 1, which handleMessage routes to syncSingleAccount, so the previously
	 * registered address can be dropped before the new account is added.
	 */
	void singleRegister(String oldAddress, SimpleAccount newAccount,
						boolean onlyKeepAlive) {
		if (newAccount != null) {
			InnerAccount account = new InnerAccount(newAccount, onlyKeepAlive,
					mAutoPnp);
			sendMessage(1, SyncAccount_Add, new SingleRegisterAccount(
							account, oldAddress));
		} else {
			// A null payload reaches syncSingleAccount, which then only stops auto PnP and adds
			// nothing.
			sendMessage(1, SyncAccount_Add, null);
		}
	}

	/**
	 * A null address is ignored; otherwise the removal also goes through syncSingleAccount, which
	 * stops auto PnP first.
	 */
	void singleUnregister(String address) {
		if (address != null) {
			sendMessage(1, SyncAccount_Removed, address);
		}
	}

	/**
	 * Differs from register only in passing true to the two-argument InnerAccount constructor;
	 * each account becomes a separate message, handled in array order.
	 */
	public void autoRegister(SimpleAccount... simpleAccounts) {
		if (simpleAccounts != null) {
			for (SimpleAccount simpleAccount : simpleAccounts) {
				sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(simpleAccount,
								true));
			}
		}
	}

	public void register(SimpleAccount... simpleAccounts) {
		if (simpleAccounts != null) {
			for (SimpleAccount simpleAccount : simpleAccounts) {
				sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(simpleAccount,
								false));
			}
		}
	}

	/**
	 * Null entries are skipped one by one, so the other addresses in the same call are still
	 * removed.
	 */
	public void unregister(String... addresses) {
		if (addresses != null) {
			for (String address : addresses) {
				if (address != null) {
					sendMessage(SyncAccount, SyncAccount_Removed, address);
				}
			}
		}
	}

	public void sendCommand(AbstractCommand cmd) {
		if (cmd != null) {
			// arg1 carries the protocol ID only for the record; the handler reads the ID again
			// from the command itself.
			sendMessage(SendCommand, cmd.getProtocolID(), cmd);
		}
	}

	public void startPnp() {
		sendMessage(PnpCommand, PnpCommand_Start, null);
	}

	public void stopPnp() {
		sendMessage(PnpCommand, PnpCommand_Stop, null);
	}

	/**
	 * Entry point for the lower layer to report connection events; arg selects the event and the
	 * address goes in obj.
	 */
	void syncConnection(int arg, String address) {
		sendMessage(SyncConnection, arg, address);
	}

	/**
	 * A non-null address marks the message as a timer tick, which turns on missed-keep-alive
	 * counting, timeout checks and the timer start/stop broadcast; the address does not select an
	 * account, because every auto-register account is processed.
	 */
	public void checkKeepAlive(String address) {
		syncConnection(SyncConnection_KeepAlive, address);
	}

	/**
	 * Responses from the lower layer are queued here, so they are handled in order with account
	 * changes rather than on the caller's thread.
	 */
	void sendResponse(AbstractResponse resp) {
		if (resp != null) {
			sendMessage(AcceptResponse, resp.getProtocolID(),
					resp);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Any exception from a branch, such as a failed cast of msg.obj, is printed and the
		// message is dropped, so the looper keeps running.
		try {
			switch (msg.what) {
			case SyncAccount:
				syncAccount(msg);
				break;
			// What value 1 is posted only by singleRegister and singleUnregister.
			case 1:
				syncSingleAccount(msg);
				break;
			case SyncConnection:
				syncConnection(msg);
				break;
			case SendCommand:
				sendCommand(msg);
				break;
			case AcceptResponse:
				acceptResponse(msg);
				break;
			case PnpCommand:
				controlPnp(msg);
				break;
			default:
				LogUtil.d(TAG, "handleMessage error message what");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any arg1 other than start or stop is ignored.
	 */
	private void controlPnp(@NonNull Message msg) {
		switch (msg.arg1) {
		case PnpCommand_Start:
			PnpDiscoverProcessor.instance().startPnp();
			break;
		case PnpCommand_Stop:
			PnpDiscoverProcessor.instance().stopPnp();
			break;
		}
	}

	/**
	 * Handles add, remove, remove-all and obtain-all. For an add, msg.obj must already be an
	 * InnerAccount, which is why syncSingleAccount unwraps its holder before calling here.
	 */
	private void syncAccount(@NonNull Message msg) throws Exception {
		switch (msg.arg1) {
		case SyncAccount_Add: {
			InnerAccount newAccount = (InnerAccount) msg.obj;
			// An account with no password is stored as it is, replacing any entry at that address,
			// and its connection is stopped, so it takes no part in connect, register or
			// keep-alive.
			if (TextUtils.isEmpty(newAccount.getPassword())) {

				String address = newAccount.getAddress();
				// 不做任何判断
				mAccounts.put(address, newAccount);

				// 不发起连接
				LogUtil.d(TAG,
						"SyncAccount_Add : direct put the noPassword newAccount : ",
						address);
				
				DefaultProcessor.instance().stop(address);

			} else {

				boolean needStartAutoPnp = false;
				// Worked out before the map changes, so it tells whether any auto-register account
				// with a password existed before this add; only then does adding one need to start
				// the keep-alive timer.
				needStartAutoPnp = !hasAutoRegisterAbleAccount();

				String address = newAccount.getAddress();
				InnerAccount oldAccount = mAccounts.get(address);
				// An unknown address is stored in the Connecting state and connected with
				// reconnect set to false; the connected event then triggers the register command.
				if (oldAccount == null) {
					LogUtil.d(TAG,
							"SyncAccount_Add : direct put the newAccount and connect : ",
							address);
					// 重设注册状态
					newAccount.setState(State.Connecting);
					// 直接加入原地址
					mAccounts.put(address, newAccount);
					DefaultProcessor.instance().connect(address, false);
				} else {
					// When ifEquals reports the same account, the stored object is kept so its
					// connection state survives, and only its flags and alias are copied over.
					if (newAccount.ifEquals(oldAccount)) {
                        /* 修改注册状态 */
						oldAccount.setAutoRegister(newAccount.isAutoRegister());
						oldAccount.setAutoPnp(newAccount.isAutoPnp());
						oldAccount.setAlias(newAccount.getAlias());
						LogUtil.d(TAG,
								"SyncAccount_Add : update the oldAccount : ",
								address);
						// 没有注册
						if (!oldAccount.isRegistered()) {
							// 底层
							// 连接
							if (oldAccount.isConnected()) {
								// Already connected but not registered, so only the register
								// command is needed; when the account is already Connecting,
								// nothing is done because the pending connect will lead to a
								// register.
								LogUtil.d(
										TAG,
										"SyncAccount_Add : oldAccount isConnected and sendRegister : ",
										address);
								// 直接发声注册信息
								sendRegister(oldAccount);
							}
							else if (!oldAccount.isConnecting()) {
								LogUtil.d(
										TAG,
										"SyncAccount_Add : oldAccount isDisconnected and connect : ",
										address);
								// 待连接
								oldAccount.setState(State.Connecting);
								// 非重连连接
								DefaultProcessor.instance().connect(address,
										false);
							}
						}
						// 已注册
						else {
							// A registered account that is not auto-register gets the success
							// event again, so a caller that registers twice still hears back.
							if (!oldAccount.isAutoRegister()) {
								publishMessage(new RegisterResultEvent(
										RegisterResultEvent.RegisterType.RegisterSuccess,
										oldAccount.clone()));

							} else {
								LogUtil.d(TAG,
										"SyncAccount_Add : oldAccount isRegistered no need notify : ",
										address);
							}
						}
					} else {
						// Same address with different details: the new account replaces the old
						// one and the connection is restarted with reconnect set to true.
						LogUtil.d(TAG,
								"SyncAccount_Add : replace the oldAccount and connect : ",
								address);
						// 重新连接
						// 重设注册状态
						newAccount.setState(State.Connecting);
						// 地址相同但账户信息不同
						mAccounts.put(address, newAccount);
						// 重连连接
						DefaultProcessor.instance().connect(address, true);
					}
				}

				// 开启保活定时
				if (newAccount.isAutoRegister() && needStartAutoPnp) {
					// Example: with the map empty, adding an auto-register account with a password
					// sends the start broadcast; adding a second one sends nothing, because
					// needStartAutoPnp was already false.
					publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
				}
			}
			break;
		}
		case SyncAccount_Removed: {
			String removedAddress = (String) msg.obj;

			// The connection is stopped even when the address was not in the map; the removal
			// event is published only when an account was actually removed.
			SimpleAccount removedAccount = mAccounts.remove(removedAddress);

			// 直接取消注册
			LogUtil.d(TAG, "SyncAccount_Removed : and stop : ", removedAddress);
			DefaultProcessor.instance().stop(removedAddress);

			if (removedAccount != null) {
				publishMessage(new RemovedAccountEvent(removedAccount));
			}
			break;
		}
		case SyncAccount_RemovedAll: {
			// Each stored address is stopped before the map is cleared.
			if (mAccounts.size() > 0) {
				for (String address : mAccounts.keySet()) {
					// 直接取消注册
					DefaultProcessor.instance().stop(address);
				}
				// 清空
				mAccounts.clear();
			}
			break;
		}
		case SyncAccount_ObtainAll: {
			// An empty map is reported as an event holding null, not an empty list; otherwise the
			// event holds clones, so listeners cannot change the stored accounts.
			if (!mAccounts.isEmpty()) {
				List<SimpleAccount> allSimpleAccounts = new ArrayList<SimpleAccount>();
				for (SimpleAccount account : mAccounts.values()) {
					allSimpleAccounts.add(account.clone());
				}
				publishMessage(new ObtainAllAccountsEvent(allSimpleAccounts));
			} else {
				publishMessage(new ObtainAllAccountsEvent(null));
			}
			break;
		}
		}
	}

	/**
	 * Stops auto PnP on every single-account message, even one with a null payload, and then
	 * forwards the message to syncAccount.
	 */
	private void syncSingleAccount(@NonNull Message msg) throws Exception {
		PnpDiscoverProcessor.instance().stopAutoPnp();
		if (msg.obj != null) {
			if (msg.arg1 == SyncAccount_Add) {
				SingleRegisterAccount singleAccount = (SingleRegisterAccount) msg.obj;
				String oldAddress = singleAccount.getOldAddress();
				InnerAccount newAccount = singleAccount.getNewAccount();
				// 非空且地址不等
				if (oldAddress != null
						&& !oldAddress.equals(newAccount.getAddress())) {
					// The old entry is dropped and its connection stopped without a
					// RemovedAccountEvent; when the old address equals the new one, the add path
					// below compares and updates instead.
					mAccounts.remove(oldAddress);
					// 直接取消注册
					LogUtil.d(TAG, "syncSingleAccount : remove and stop oldAddress: ",
							oldAddress);
					DefaultProcessor.instance().stop(oldAddress);
				}
				// The message is reused with arg1 still SyncAccount_Add, so syncAccount receives
				// the InnerAccount it casts to.
				msg.obj = newAccount;
				syncAccount(msg);
			} else {
				syncAccount(msg);
			}
		}
	}

	/**
	 * True when at least one stored account is auto-register and has a non-empty password; an
	 * empty map gives false.
	 */
	private boolean hasAutoRegisterAbleAccount() {
		if (mAccounts.size() > 0) {
			for (InnerAccount innerAccount : mAccounts.values()) {
				if (innerAccount != null && innerAccount.isAutoRegister()
						&& !TextUtils.isEmpty(innerAccount.getPassword())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each connection branch acts only on an account whose state matches the event, so late or
	 * duplicate events for removed or reset accounts are ignored.
	 */
	private void syncConnection(@NonNull Message msg) throws Exception {
		switch (msg.arg1) {
		case SyncConnection_Connected:
            String ConnectedAddress = (String) msg.obj;
            // 底层连接分发至此
			InnerAccount ConnectedAccount = mAccounts.get(ConnectedAddress);
			// The state moves to Connected and the register time is stamped here;
			// checkRegisterTimeout measures from that stamp if no register ACK arrives.
			if (ConnectedAccount != null && ConnectedAccount.isConnecting()
                    && !TextUtils.isEmpty(ConnectedAccount.getPassword())) {
                LogUtil.d(TAG, "SyncConnection_Connected : and sendRegister : ",
                        ConnectedAddress);
				ConnectedAccount.setState(State.Connected)
						.resetMisKeepAliveTimes()
						.setLastRegisterTime(SystemClock.elapsedRealtime());
				// 发声注册信息
				sendRegister(ConnectedAccount);
			}
			break;
		case SyncConnection_ConnectFailed:
            String ConnectFailedAddress = (String) msg.obj;
			InnerAccount ConnectFailedAccount = mAccounts.get(ConnectFailedAddress);
			// Only an attempt still in Connecting counts as failed, and it is reported with type
			// ConnectionFailed and code 0.
			if (ConnectFailedAccount != null
					&& ConnectFailedAccount.isConnecting()
							&& !TextUtils.isEmpty(ConnectFailedAccount.getPassword())) {
                LogUtil.d(TAG, "SyncConnection_ConnectFailed : ", ConnectFailedAddress);
				processRegisterUnSuccessfully(
						ConnectFailedAccount,
						RegisterResultEvent.RegisterType.ConnectionFailed, 0);
			}
			break;
		case SyncConnection_Disconnected:
            String DisconnectedAddress = (String) msg.obj;
			InnerAccount DisconnectedAccount = mAccounts.get(DisconnectedAddress);
			// The loss is reported whether the account was only connected or already registered.
			if (DisconnectedAccount != null
					&& DisconnectedAccount.isAtLeastConnected()
					&& !TextUtils.isEmpty(DisconnectedAccount.getPassword())) {
				LogUtil.d(TAG, "SyncConnection_Disconnected : ",
						DisconnectedAddress);
				// 不管是否已经注册
				processRegisterUnSuccessfully(
						DisconnectedAccount,
						RegisterResultEvent.RegisterType.ConnectionFailed, 0);

			}
			break;
		case SyncConnection_LTConnected: {
			LogUtil.d(TAG,
					"SyncConnection_LTConnected : sendRegister all disconnected LongTooth accounts");
			for (InnerAccount innerAccount : mAccounts.values()) {
				// When the LongTooth transport comes up, matching auto-register accounts are
				// marked Connected directly and sent a register command, with no connect call for
				// each account.
				if (innerAccount != null
						&& Tools.isLongTooth(innerAccount.getAddress())
						&& innerAccount.isAutoRegister()
						&& !innerAccount.isAtLeastConnected()) {
					innerAccount.setState(State.Connected)
							.resetMisKeepAliveTimes()
							.setLastRegisterTime(SystemClock.elapsedRealtime());
					// 直接发声注册信息
					sendRegister(innerAccount);
				}
			}
			break;
		}
		case SyncConnection_LTDisconnected: {
			LogUtil.d(TAG,
					"SyncConnection_LTDisconnected : disconnect all LongTooth accounts");
			// Every LongTooth account with a password that is at least connected is failed as a
			// ConnectionFailed.
			for (InnerAccount innerAccount : mAccounts.values()) {
				if (innerAccount != null
						&& Tools.isLongTooth(innerAccount.getAddress())
						&& !TextUtils.isEmpty(innerAccount.getPassword())
						&& innerAccount.isAtLeastConnected()){
					processRegisterUnSuccessfully(
							innerAccount,
							RegisterResultEvent.RegisterType.ConnectionFailed, 0);
				}
			}
			break;
		}
		case SyncConnection_KeepAlive: {
			// Becomes true when any auto-register account is present, password or not, and it
			// decides whether the timer is kept or stopped.
			boolean hasAutoRegisterAbleAccount = false;
			for (InnerAccount innerAccount : mAccounts.values()) {
				if (innerAccount != null && innerAccount.isAutoRegister()) {

					hasAutoRegisterAbleAccount = true;

					String address = innerAccount.getAddress();
					// Registered accounts get a keep-alive, connected ones are checked for a
					// register timeout, and accounts in neither state nor Connecting are connected
					// again with reconnect set to false.
					if (innerAccount.isRegistered()) {
						// 发送保活包
						sendKeepAliveCMD(innerAccount, msg.obj);
					}
					// 没有注册
					else {
						// 底层
						// 连接
						if (innerAccount.isConnected()) {
							checkRegisterTimeout(innerAccount, msg.obj);
						}
						else if (!innerAccount.isConnecting()){
							// 尝试连接
							// 重连设置
							innerAccount.setState(State.Connecting);
							// 直接连接
							DefaultProcessor.instance().connect(address, false);
						}
					}
				}
			}
			// Only a timer tick (non-null obj) restarts or stops the timer; a tick that finds no
			// auto-register account sends the stop broadcast.
			if (msg.obj != null) {
				if (hasAutoRegisterAbleAccount) {
					publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
				} else {
					publishLocalMessage(PrivateConstant.KeepAliveStopTimer_Action);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns false at once when not called from a timer tick. On a timeout it fails the account
	 * and, when it is auto-register and not Connecting, reconnects with reconnect set to true.
	 */
	private boolean checkRegisterTimeout(@NonNull InnerAccount innerAccount,
			Object syncKeepAliveMessge) {
		if (syncKeepAliveMessge == null) {
			return false;
		}

		boolean isTimeout = false;
		long lastSendSyncTime = innerAccount.getLastRegisterTime();
		// The interval is in milliseconds of elapsed realtime since the Connected stamp. Example:
		// stamp 100000, tick at 108000 gives 8000, no timeout; tick at 109500 gives 9500, which is
		// at least 9000 and times out.
		isTimeout = SystemClock.elapsedRealtime()
				- lastSendSyncTime >= 9000L;

		if (isTimeout) {
			LogUtil.d(TAG,
					"SyncConnection_KeepAlive : Connected & checkRegisterTimeout : ",
					innerAccount.getAddress());
			processRegisterUnSuccessfully(innerAccount,
					RegisterResultEvent.RegisterType.RegisterFailed, 0);

			if (innerAccount.isAutoRegister() && !innerAccount.isConnecting()) {
				// 重连设置
				innerAccount.setState(State.Connecting);
				// 重连连接
				DefaultProcessor.instance().connect(innerAccount.getAddress(),
						true);
			}
		}

		return isTimeout;
	}

	/**
	 * Resets the account to None and always publishes an AlwaysRegisterResultEvent. A
	 * non-auto-register account also gets a plain RegisterResultEvent, so it is reported twice.
	 */
	private void processRegisterUnSuccessfully(@NonNull InnerAccount innerAccount,
			@NonNull RegisterResultEvent.RegisterType registerType, int registerFailedCode) {
		innerAccount.setState(State.None);

		if (!innerAccount.isAutoRegister()) {

			// 非自动注册失败时移除密码并停止底层连接
			innerAccount.setPassword(null).setAutoPnp(false);
			// Clearing the password also makes later connection events pass over this account,
			// because those branches require a non-empty password.
			DefaultProcessor.instance().stop(innerAccount.getAddress());

			publishMessage(new RegisterResultEvent(registerType, registerFailedCode,
					innerAccount.clone()));

		} else if (innerAccount.isAutoPnp()) {
			// Auto PnP is tried only for an auto-register account that has auto PnP set, and only
			// while the network type is WIFI.
			boolean isWifi = Tools.checkNetWorkType() == NetWorkType.WIFI;
			if (isWifi) {
				LogUtil.d(TAG,
						"processRegisterUnSuccessfully : try auto pnp ",
						innerAccount.getAddress());
				PnpDiscoverProcessor.instance().startAutoPnp(innerAccount);
			}
		}

		publishMessage(new AlwaysRegisterResultEvent(new RegisterResultEvent(
                registerType, registerFailedCode, innerAccount.clone())));
	}

	/**
	 * A command is dropped when its address is empty, when no account is stored for it, or when
	 * the account is not yet connected.
	 */
	private void sendCommand(@NonNull Message msg) throws Exception {
		AbstractCommand sendCMD = (AbstractCommand) msg.obj;
		if (sendCMD != null && !TextUtils.isEmpty(sendCMD.getAddress())) {

			String address = sendCMD.getAddress();
			short protocolID = sendCMD.getProtocolID();

			InnerAccount account = mAccounts.get(address);

			if (account == null) {
				LogUtil.d(TAG, "sendCommand : no account : ", address);
				return;
			}
			// connecting,disconnected
			if (!account.isAtLeastConnected()) {
				LogUtil.d(TAG, "sendCommand : disconnected : ", address);
				return;
			}
			// 注册与保活相关协议不允许外部直接发送
			switch (protocolID) {
			// Register, crypt-info and both keep-alive commands are built only inside this class,
			// so the same IDs coming from outside are logged and dropped.
			case PPCommand.CMD_IDP_TO_MFCB_REGISTER:
			case PPCommand.CMD_UNIT_TO_MFCB_CRYPT_INFO:
			case PPCommand.CMD_IDP_TO_MFCB_KEEP_ALIVE:
			case PPCommand.CMD_CONSULT_KEEP_ALIVE_TIMEOUT:
				LogUtil.d(
						TAG,
						"sendCommand : Prevent Outside Driect Opreation Registration Protocol : ",
						address);
				break;

			// Other commands still need a registered account, which sendOtherCMD checks.
			default:
				sendOtherCMD(account, sendCMD);
			}
		}
	}

	/**
	 * Device type and app version come from the values read at construction, and the command is
	 * sent whatever the account state.
	 */
	private void sendRegister(@NonNull InnerAccount account)
			throws Exception {
		PPCommand.PPRegisterCMD cmd = new PPCommand.PPRegisterCMD(account.getAddress(),
				account.getUsername(), account.getPassword(), mDeviceType, mAppVersion);
		LogUtil.d(TAG, "sendRegister : ", account.getAddress(), " : ",
				account.getUsername());
		DefaultProcessor.instance().send(cmd);
	}

	/**
	 * On a timer tick the timeout is checked first; a missed-keep-alive count already at the limit
	 * fails the account and sends nothing.
	 */
	private void sendKeepAliveCMD(@NonNull InnerAccount innerAccount,
			Object syncKeepAliveMessage) throws Exception {

		boolean isTimeout = false;
		if (syncKeepAliveMessage != null) { // 定时发来的
			isTimeout = checkKeepAliveTimeout(innerAccount);
		}

		if (!isTimeout) { // 发来的保活或者未超时
			if (syncKeepAliveMessage != null) {
				// Each timer send adds one miss, and a keep-alive ACK sets it back to zero.
				// Example with a limit of 3 and no ACKs: ticks 1 to 3 send and raise the count to
				// 3, and tick 4 times out.
				innerAccount.plusMisKeepAliveTimes(1);
			}
			PPCommand.PPKeepAliveCMD keepAliveCMD = new PPCommand.PPKeepAliveCMD(
					innerAccount.getAddress());
			LogUtil.d(TAG, "sendKeepAlive : ", innerAccount.getAddress());
			sendOtherCMD(innerAccount, keepAliveCMD);
		}
	}

	/**
	 * Fails the account once its miss count reaches PrivateConstant.misKeepAliveTimes and, when it
	 * is auto-register and not Connecting, reconnects with reconnect set to true.
	 */
	private boolean checkKeepAliveTimeout(@NonNull InnerAccount innerAccount) {
		boolean isTimeout = false;

		isTimeout = innerAccount.getMisKeepAliveTimes() >= PrivateConstant.misKeepAliveTimes;

		if (isTimeout) {
			LogUtil.d(
					TAG,
					"SyncConnection_KeepAlive : Registered & checkKeepAliveTimeout : ",
					innerAccount.getAddress());

			processRegisterUnSuccessfully(innerAccount,
					RegisterResultEvent.RegisterType.RegisterFailed, 0);

			if (innerAccount.isAutoRegister() && !innerAccount.isConnecting()) {
				// 重连设置
				innerAccount.setState(State.Connecting);
				// 重连连接
				DefaultProcessor.instance().connect(innerAccount.getAddress(),
						true);
			}
		}

		return isTimeout;
	}

	/**
	 * Sets the account's username on the command just before sending; when the account is
	 * unregistered the command is only logged.
	 */
	private void sendOtherCMD(@NonNull InnerAccount innerAccount,
			@NonNull AbstractCommand cmd) throws Exception {

		if (innerAccount.isRegistered()) {
			cmd.setUsername(innerAccount.getUsername());
			DefaultProcessor.instance().send(cmd);
		} else {
			LogUtil.d(
					TAG,
					"sendOtherCMD find the account is unregister : ",
					innerAccount.getAddress());
		}
	}

	// 底层分发
	private void acceptResponse(@NonNull Message msg) throws Exception {

		AbstractResponse resp = (AbstractResponse) msg.obj;
		if (resp != null) {

			String address = resp.getAddress();
			short protocolID = resp.getProtocolID();

			// Responses for unknown addresses, or for accounts that are not at least connected,
			// are dropped before any dispatch.
			InnerAccount account = mAccounts.get(address);

			if (account == null) {
				return;
			}
			// connecting,disconnected
			if (!account.isAtLeastConnected()) {
				return;
			}

			switch (protocolID) {
			case PPResponse.ACK_MFCB_TO_UNIT_REGISTER:
				processRegister(account, resp);
				break;
			case PPResponse.EVT_MFCB_TO_UNIT_RESTART_REGISTER:
				processRestartRegisterACK(account, resp);
				break;
			case PPResponse.ACK_MFCB_TO_UNIT_KEEP_ALIVE:
				processKeepAliveACK(account, resp);
				break;
			// 这些响应不做处理
			case PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO:
			// These two ACKs answer the consult calls made after a successful register and are
			// taken in without further action.
			case PPResponse.ACK_CONSULT_KEEP_ALIVE_TIMEOUT:
				break;
			default: // 交由用户接口
				processOtherACK(account, resp);
				break;
			}
		}
	}

	/**
	 * Treats registerStatus 1 as success and any other status as failure carrying the ACK's failed
	 * code; an ACK with no register data fails with code 0.
	 */
	private void processRegister(@NonNull InnerAccount innerAccount,
			@NonNull AbstractResponse resp) {
		PPResponse.PPRegisterACK rawResp = (PPResponse.PPRegisterACK) resp;
		PPResponse.RegisterACK registerResp = rawResp.registerACK;
		String address = innerAccount.getAddress();

		if (registerResp != null) {
			if (registerResp.registerStatus == 1) {

				LogUtil.d(TAG,
						"processRegister : register success : setAutoRegister = true : ",
						address);
				// A duplicate success ACK for an already registered account changes nothing and
				// publishes nothing.
				if (!innerAccount.isRegistered()) {
					boolean oldAutoRegister = innerAccount.isAutoRegister();
					// Read before setAutoRegister(true), so the timer start broadcast goes out
					// only when no other auto-register account with a password existed.
					boolean hasAutoRegisterAbleAccount = hasAutoRegisterAbleAccount();
					// 注册设置
					innerAccount.setState(State.Registered)
							.setAutoRegister(true)
							.setLastRegisterTime(SystemClock.elapsedRealtime());
					// 首次注册询问是否使用保活
					DefaultProcessor.instance().consultKeepAlive(innerAccount.getAddress());
					// 询问使用秘钥传输
					DefaultProcessor.instance().consultCrypt(innerAccount.getAddress());
					if (!hasAutoRegisterAbleAccount) {
						publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
					}

					RegisterResultEvent registerResultEvent = new RegisterResultEvent(
                            RegisterResultEvent.RegisterType.RegisterSuccess,
                            innerAccount.clone());

					// Listeners of plain events hear of a success only on the first register of an
					// account that was not yet auto-register; later successes reach only
					// AlwaysRegisterResultEvent listeners.
					if (!oldAutoRegister) {
						publishMessage(registerResultEvent);
					}

					publishMessage(new AlwaysRegisterResultEvent(
							registerResultEvent));
				}

			} else { // 注册失败
				processRegisterUnSuccessfully(innerAccount,
						RegisterResultEvent.RegisterType.RegisterFailed,
						registerResp.registerFailedCode);
			}
		} else {
			processRegisterUnSuccessfully(innerAccount,
					RegisterResultEvent.RegisterType.RegisterFailed, 0);
		}
	}

	/**
	 * A restart event fails a registered account and reconnects it when it is auto-register; for
	 * an unregistered account it is only logged.
	 */
	private void processRestartRegisterACK(@NonNull InnerAccount innerAccount,
			@NonNull AbstractResponse resp) {

		if (innerAccount.isRegistered()) {
			processRegisterUnSuccessfully(innerAccount,
					RegisterResultEvent.RegisterType.RegisterFailed, 0);

			if (innerAccount.isAutoRegister() && !innerAccount.isConnecting()) {
				// 重连设置
				innerAccount.setState(State.Connecting);
				// 重连连接
				DefaultProcessor.instance().connect(innerAccount.getAddress(),
						true);
			}
		} else {
			LogUtil.d(
					TAG,
					"processRestartRegisterACK : the account is unregister || disable autoRegister : ",
					innerAccount.getAddress());
		}
	}

	private void processKeepAliveACK(@NonNull InnerAccount innerAccount,
			@NonNull AbstractResponse resp) {
		// 已注册时重置保活丢失次数
		if (innerAccount.isRegistered()) {
			// Zeroing the count here is what keeps sendKeepAliveCMD from timing out.
			innerAccount.resetMisKeepAliveTimes();
			LogUtil.d(TAG,
					"processKeepAliveACK : the account is registered : ",
					innerAccount.getAddress());
		} else {
			LogUtil.d(TAG,
					"processKeepAliveACK : the account is unregister : ",
					innerAccount.getAddress());
		}
	}

	private void processOtherACK(@NonNull InnerAccount innerAccount,
			@NonNull AbstractResponse resp) {

		if (innerAccount.isRegistered()) {
			// The response object itself is published, and only while the account is registered.
			publishMessage(resp);
		} else {
			LogUtil.d(
					TAG,
					"processOtherACK : the account is unregister : ",
					innerAccount.getAddress());
		}
	}

	private void publishLocalMessage(@NonNull String message) {
		publishLocalMessage(message, null);
	}

	/**
	 * The message string becomes the intent action; an extra is added only when data is given, and
	 * the broadcast stays inside the app process.
	 */
	private void publishLocalMessage(@NonNull String message,
			Serializable serializable) {
		Intent intent = new Intent(message);
		if (serializable != null) {
			intent.putExtra(PublicConstant.LocalBroadCast_Data, serializable);
		}
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	private void publishMessage(@NonNull Object event) {
		if (mPublisher != null) {
			mPublisher.publish(event);
		}
	}

	/**
	 * Carries the new account and the previously registered address in one msg.obj, for
	 * syncSingleAccount to unpack.
	 */
	private final class SingleRegisterAccount {
		private InnerAccount newAccount;
		private String oldAddress;

		public SingleRegisterAccount(@NonNull InnerAccount newAccount,
									 String oldAddress) {
			this.newAccount = newAccount;
			this.oldAddress = oldAddress;
		}

		public String getOldAddress() {
			return oldAddress;
		}

		public InnerAccount getNewAccount() {
			return newAccount;
		}
	}

}

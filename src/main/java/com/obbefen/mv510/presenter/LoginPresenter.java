/*
 * Validates the login form, requests runtime permissions, and once they are granted starts
 * registration through DataManager. It then waits for a matching RegisterResultEvent, with a 6 s
 * timeout. simpleAccount holds the attempt in flight. It is set when permissions succeed and
 * cleared by loginFinish, and result events for any other account are ignored. The bus
 * subscription lasts only for one attempt or until onStop. The timeout message code and the
 * permission request code are both 1000, but they travel on separate channels.
 */
package com.obbefen.mv510.presenter;

import android.Manifest;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.compat.permissionutil.PermissionInterface;
import com.obbefen.mv510.R;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.iview.LoginView;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginPresenter extends BasePresenter<LoginView> {

    //登录超时
    private static final int LOGIN_TIMEOUT = 1000;

    //权限请求代码
    private static final int PERMISSION_REQUEST_CODE = 1000;

    //正在登录的账号，用于重新请求权限后再次登录
    private SimpleAccount simpleAccount;

    public LoginPresenter(LoginView loginView) {
        super(loginView);
    }

    /**
     * An invalid form returns early, so no permission request or login starts.
     */
    public void submitLoginForm(String userName, String password, String address, String remark) {
        if (!CommonUtils.validateForm(userName, password, address)) {
            return;
        }

        final SimpleAccount simpleAccount = new SimpleAccount(userName, password, address, remark);
        checkPermissionPreLogin(simpleAccount);
    }

    private void checkPermissionPreLogin(final SimpleAccount simpleAccount) {
        // Denial runs the empty requestPermissionsFail, so no dialog, timer or login starts.
        getView().requestPermission(new PermissionInterface() {
            @Override
            public String[] getPermissions() {
                return new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                };
            }

            @Override
            public void requestPermissionsFail() {

            }

            @Override
            public void requestPermissionsSuccess() {
                // The account can be null when requestCacheFromDataManager passes the field with
                // no attempt pending. In that case, success does nothing.
                if (simpleAccount != null) {
                    getView().showLoadingDialog();

                    //登录过程中才监听注册结果
                    EventBusPublisher.register(LoginPresenter.this);

                    //发送超时消息
                    sendEmptyMessageDelay(LOGIN_TIMEOUT, 1000 * 6);

                    // Stored before register is called so that the result event can be matched
                    // against it.
                    LoginPresenter.this.simpleAccount = simpleAccount;

                    //连接并验证登录
                    DataManager.getInstance().register(simpleAccount);
                }
            }

            @Override
            public int getPermissionsRequestCode() {
                return PERMISSION_REQUEST_CODE;
            }
        });
    }

    @Override
    public void requestCacheFromDataManager() {
        // Repeats the permission check with the pending account, if there is one.
        checkPermissionPreLogin(simpleAccount);
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);

        super.onStop();
    }

    //处理登录成功或者登录失败的结果
    private void loginFinish(@NonNull LoginView loginView, String tip) {
        // Unsubscribes, hides the dialog, clears the pending account and cancels the timeout, for
        // success and failure alike.
        EventBusPublisher.unregister(this);
        loginView.dismissLoadingDialog();

        simpleAccount = null;
        removeMessage(LOGIN_TIMEOUT);
        UIUtils.toast(tip);
    }

    private void loginFailed(@NonNull LoginView loginView, String tip) {
        // This must run before loginFinish, because loginFinish nulls simpleAccount and its
        // address would be lost.
        if (simpleAccount != null) {
            DataManager.getInstance().unregister(simpleAccount.getAddress());
        }

        loginFinish(loginView, tip);
    }

    @Override
    public void handleMessage(final Message msg) {
        final LoginView loginView = getView();

        if (loginView == null) {
            return;
        }

        // When the timeout fires, the attempt is treated as failed and the account is unregistered
        // from DataManager.
        if (msg.what == LOGIN_TIMEOUT) {
            loginFailed(getView(), UIUtils.getString(R.string.authen_toast_info8));
        }
    }

    //事件调用时，onAcceptRegisterResultEvent已经在UI线程
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptRegisterResultEvent(RegisterResultEvent event) {
        // Only the result for the pending account counts. After a timeout, simpleAccount is null,
        // so a late result is ignored.
        if (simpleAccount != null && simpleAccount.equals(event.getAccount())) {
            if (event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess) {
                // State is cleared and the success toast shown first. Then the account is saved
                // and the main screen opened.
                loginFinish(getView(), UIUtils.getString(R.string.authen_toast_info7));

                //保存当前账户
                AccountUtils.saveAccount(event.getAccount());

                getView().startMainActivity();
            } else {
                // Error, NotFound and every other failure code map to three different toast texts,
                // and each also unregisters the address.
                if (event.getFailedCode() == RegisterResultEvent.FailedCode.Error) {
                    loginFailed(getView(), UIUtils.getString(R.string.authen_toast_info4));
                } else if (event.getFailedCode() == RegisterResultEvent.FailedCode.NotFound) {
                    loginFailed(getView(), UIUtils.getString(R.string.authen_toast_info5));
                } else {
                    loginFailed(getView(), UIUtils.getString(R.string.authen_toast_info6));
                }
            }
        }
    }
}

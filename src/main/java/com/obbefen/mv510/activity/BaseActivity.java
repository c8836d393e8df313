/*
 * Base for the app's screens: its final onCreate pushes the activity on ActivityStack, inflates
 * one of three base layouts, places the subclass content inside it, then calls the subclass hook
 * _onCreated and finally creates the presenters. Each lifecycle callback is forwarded to the
 * subclass presenter from createPresenter and to a GlobalPresenter, which every screen except
 * LoginActivity gets. The GlobalPresenter drives the alarm and offline dialogs and the
 * run/alarm/fault status bar through the GlobalView methods at the end. Subclasses fill the
 * content area with a centred loading image, a tip text or their own views, using the show/dismiss
 * helpers.
 */
package com.obbefen.mv510.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.SDKBaseActivity;
import com.obbefen.compat.permissionutil.PermissionHelper;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.AlarmNotifyDialog;
import com.obbefen.mv510.activity.view.OffLineNotifyDialog;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.iview.GlobalView;
import com.obbefen.mv510.presenter.BasePresenter;
import com.obbefen.mv510.presenter.GlobalPresenter;
import com.obbefen.mv510.service.ResidentService;
import com.obbefen.mv510.utils.ActivityStack;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * <p>
 * Activity基类
 * </p>
 */
@SuppressLint("Registered")
public class BaseActivity<P extends BasePresenter> extends SDKBaseActivity
        implements GlobalView, View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only for the drawer base layout; onBackPressed and onTitleBackClick use null here to
     * tell drawer screens from others.
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavView;
    private ViewGroup mTitleLayout;
    /**
     * Null unless the status views were initialized, so every status helper checks it before
     * touching the status text views.
     */
    private ViewGroup mStatusLayout;
    private ViewGroup mContentLayout;

    private ImageButton mBackBTN, mHomeBTN;
    private TextView mTitleTV;
    private ImageView mLogoIV;

    private TextView mStatusRunTV, mStatusAlarmTV, mStatusFaultTV, mFreqValueTV;

    private PermissionHelper mPermissionHelper;

    private GifImageView mLoadingIV;
    private TextView mContentTip;

    private OffLineNotifyDialog mOfflineNotifyDialog;

    /**
     * Built on the first showLoadingDialog and kept across dismissLoadingDialog so it can be shown
     * again; only onDestroy drops it.
     */
    private AlertDialog mProgressDialog = null;


    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views exist before _onCreated runs, and presenters are created last so
        // their onCreate can already update the views; during _onCreated mPresenter is still null.
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);

        setContentViews(getBaseLayoutResId());
        startStopResidentService();

        _onCreated(savedInstanceState);

        onCreatePresenter();
    }

    private void setContentViews(@LayoutRes int layoutId) {
        // Called before setContentView so the android.R.id.content root fits system windows and
        // the inflated layout is padded clear of the status bar.
        setAndroidContentLayoutFitSystemWindow();
        super.setContentView(layoutId);

        // activity_base shows the status bar views only when the content is activity_real_time;
        // any other layout id initializes nothing, leaving title and content fields null, so the
        // title and content helpers need one of these three layouts.
        switch (layoutId) {
            case R.layout.activity_base:
                initTitleAndContentLayoutViews();
                if (getContentLayoutResId() == R.layout.activity_real_time) {
                    initStatusLayoutViews();
                }
                break;
            case R.layout.activity_base_status:
                initTitleAndContentLayoutViews();
                initStatusLayoutViews();
                break;
            case R.layout.activity_base_drawer:
                initTitleAndContentLayoutViews();
                setActivityBaseWithDrawerLayout();
                break;
        }
    }

    private void initTitleAndContentLayoutViews() {
        mTitleLayout = super.findViewById(R.id.title_layout);
        mBackBTN = mTitleLayout.findViewById(R.id.title_back);
        mHomeBTN = mTitleLayout.findViewById(R.id.title_home);
        mLogoIV = mTitleLayout.findViewById(R.id.title_logo);
        mTitleTV = mTitleLayout.findViewById(R.id.title_title);
        mContentLayout = super.findViewById(R.id.content_layout);

        mBackBTN.setOnClickListener(this);
        mHomeBTN.setOnClickListener(this);
        mTitleTV.setOnClickListener(this);

        // A content id of 0, the default, leaves the content area empty; otherwise the layout is
        // inflated straight into content_layout.
        int contentLayoutResId = getContentLayoutResId();
        if (contentLayoutResId > 0) {
            getLayoutInflater().inflate(contentLayoutResId, mContentLayout, true);
        }
    }

    private void setAndroidContentLayoutFitSystemWindow() {
        View rootView = super.findViewById(android.R.id.content);
        rootView.setFitsSystemWindows(true);
    }

    private void initStatusLayoutViews() {
        mStatusLayout = super.findViewById(R.id.device_status_layout);
        mStatusRunTV = mStatusLayout.findViewById(R.id.device_status_run_tv);
        mStatusAlarmTV = mStatusLayout.findViewById(R.id.device_status_alarm_tv);
        mStatusFaultTV = mStatusLayout.findViewById(R.id.device_status_fault_tv);
        mFreqValueTV = mStatusLayout.findViewById(R.id.device_freq_value_tv);
    }

    private void setActivityBaseWithDrawerLayout() {
        mDrawerLayout = super.findViewById(R.id.drawerLayout);
        mNavView = mDrawerLayout.findViewById(R.id.menu_nav);
        mNavView.setItemIconTintList(null); // 取消系统默认为图片指定颜色
        mNavView.setNavigationItemSelectedListener(this);

        TextView versionTV = mNavView.findViewById(R.id.nav_version_tv);
        versionTV.setText("V1.0.9");
    }

    private void startStopResidentService() {
        // The login screen stops ResidentService and every other screen starts it, so the service
        // runs only after leaving login.
        if (this instanceof LoginActivity) {
            ResidentService.stopService(this);
        } else {
            ResidentService.startSelf(this);
        }
    }

    /**
     * Searches only the content area, so ids inside the title or status bars are not found here;
     * it needs a base layout that set mContentLayout.
     */
    public final <T extends View> T superFindViewById(int id) {
        return mContentLayout.findViewById(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mPresenter != null) {
            mPresenter.onNewIntent(intent);
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Presenters are destroyed before the dialogs are dismissed, and the loading dialog is
        // dropped for good (force true) rather than kept for reuse.
        AppMV510.refWatcherWatch(this);
        ActivityStack.popActivity(this);

        removePresenterObserver();

        dismissAlarmNotifyDialog();
        dismissEGWOffLineNotifyDialog();
        dismissLoading(true);

        super.onDestroy();
    }

    /**
     * Subclass presenter from createPresenter; null when the subclass keeps the default, so every
     * forwarding call checks it.
     */
    protected P mPresenter;

    private void onCreatePresenter() {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.onCreate();
        }

        // LoginActivity gets no GlobalPresenter, so the alarm, offline and status updates never
        // reach the login screen.
        if (!filterActivityForGlobal()) {
            mGlobalPresenter = new GlobalPresenter(this, getIntent());
            mGlobalPresenter.onCreate();
        }
    }

    private void removePresenterObserver() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onDestroy();
            mGlobalPresenter = null;
        }
    }

    /**
     * Shared presenter behind the GlobalView callbacks below; cleared in onDestroy after its own
     * onDestroy.
     */
    private GlobalPresenter mGlobalPresenter;

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is marked foreground before the presenters start, and onStop stops them
        // before unmarking it, so the two steps mirror each other.
        ActivityStack.pushForegroundActivity(this);

        if (mPresenter != null) {
            mPresenter.onStart();
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Presenters pause before super.onPause, matching onStop, where they stop before the
        // activity itself does.
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes go only to the subclass presenter, not to the GlobalPresenter.
        if (mPresenter != null) {
            mPresenter.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onStop() {
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        if (mGlobalPresenter != null) {
            mGlobalPresenter.onStop();
        }
        ActivityStack.popForegroundActivity(this);

        super.onStop();
    }

    protected void setTitleLayoutVisibility(int visibility) {
        mTitleLayout.setVisibility(visibility);
    }

    protected void setTitleLayoutColor(@ColorRes int colorId) {
        mTitleLayout.setBackgroundResource(colorId);
    }

    protected void setTitleTextViewColor(@ColorRes int colorId) {
        int color = getResources().getColor(colorId);
        mTitleTV.setTextColor(color);
    }

    protected void setStatusLayoutColor(@ColorRes int colorId) {
        if (mStatusLayout != null) {
            mStatusLayout.setBackgroundResource(colorId);
        }
    }

    protected void setStatusLayoutDrawable(@DrawableRes int drawableId) {
        if (mStatusLayout != null) {
            mStatusLayout.setBackgroundResource(drawableId);
        }
    }

    /**
     * Only the frequency value text takes the colour; the run, alarm and fault labels keep theirs.
     */
    protected void setStatusTextColor(@ColorRes int colorId) {
        if (mStatusLayout != null) {
            int color = getResources().getColor(colorId);
            mFreqValueTV.setTextColor(color);
        }
    }

    protected void setContentLayoutColor(@ColorRes int colorId) {
        mContentLayout.setBackgroundResource(colorId);
    }

    protected void setContentLayoutDrawable(@DrawableRes int drawableId) {
        mContentLayout.setBackgroundResource(drawableId);
    }

    protected void setTitleBtnVisibility(int backVisibility, int homeVisibility) {
        mBackBTN.setVisibility(backVisibility);
        mHomeBTN.setVisibility(homeVisibility);
    }

    protected void setTitleBackDrawable(@DrawableRes int drawableResId) {
        mBackBTN.setImageResource(drawableResId);
    }

    protected void setTitleHomeDrawable(@DrawableRes int drawableResId) {
        mHomeBTN.setImageResource(drawableResId);
    }

    protected TextView setTitleText(@StringRes int titleId) {
        return setTitleText(getString(titleId));
    }

    /**
     * The logo is hidden with INVISIBLE, not GONE, so it keeps its space and the title row layout
     * does not shift.
     */
    protected TextView setTitleText(String titleText) {
        mTitleTV.setText(titleText);
        mTitleTV.setVisibility(View.VISIBLE);
        mLogoIV.setVisibility(View.INVISIBLE);
        return mTitleTV;
    }

    protected int getInt(String key, int defaultVal) {
        Intent intent = getIntent();
        if (intent == null) {
            return defaultVal;
        }
        return intent.getIntExtra(key, defaultVal);
    }

    protected String getString(String key) {
        Intent intent = getIntent();
        if (intent == null) {
            // No intent gives an empty string; with an intent, a missing extra gives whatever
            // getStringExtra returns, which is null.
            return "";
        }
        return intent.getStringExtra(key);
    }

    protected <T extends Parcelable> T getParcelable(String key) {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra(key);
    }

    @Override
    public void onClick(View v) {
        // The three title ids go to their hooks; any other view that uses this activity as click
        // listener reaches _onClick.
        switch (v.getId()) {
            case R.id.title_back:
                onTitleBackClick();
                break;
            case R.id.title_home:
                onTitleHomeClick();
                break;
            case R.id.title_title:
                onTitleTitleClick();
                break;
            default:
                _onClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer swallows the first back press by closing itself; only the next one leaves
        // the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    protected void onTitleTitleClick() {
    }

    protected void onTitleHomeClick() {
    }

    protected void onTitleBackClick() {
        // On drawer screens the title back button opens the navigation drawer instead of going
        // back.
        if (mDrawerLayout != null && mNavView != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        } else {
            onBackPressed();
        }
    }

    protected void _onClick(View v) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_menu_devices_btn:
                startActivity(new Intent(this, DevicesManagerActivity.class));
                break;
            case R.id.nav_menu_add_btn:
                Intent intent = new Intent(this, AddDeviceActivity.class);
                intent.putExtra("KeyTitle",
                        UIUtils.getString(R.string.nav_menu_add_account));
                startActivity(intent);
                break;
            case R.id.nav_menu_feedback_btn:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.nav_menu_notifies_btn:
                startActivity(new Intent(this, NotifySetupActivity.class));
                break;
            default:
                break;
        }
        // Returning false means the tapped item is not shown as selected in the drawer, even
        // though its activity is started.
        return false;
    }

    public void showLoadingDialog() {
        if (mProgressDialog == null) {
            // First call builds a non-cancellable dialog; it is shown and made full screen before
            // its content view is set, because AlertDialog installs its own content when first
            // shown and would replace an earlier view.
            mProgressDialog = new AlertDialog.Builder(this, R.style.LoadingDialogStyle).create();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            UIUtils.setWindowFullScreen(mProgressDialog);

            View progress = UIUtils.inflate(R.layout.layout_loading);
            mProgressDialog.setContentView(progress);
        } else {
            mProgressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        dismissLoading(false);
    }

    /**
     * With force false the dialog is hidden but kept for the next showLoadingDialog; with force
     * true it is also released.
     */
    private void dismissLoading(boolean force) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            if (force) {
                mProgressDialog = null;
            }
        }
    }

    /**
     * An empty list swaps any loading image for the empty data tip; a non-empty list clears both
     * the loading image and the tip.
     */
    protected void showContentOrContentTip(List<?> list) {
        if (CommonUtils.isEmpty(list)) {
            showContentTip(R.string.empty_data_tips_text);
        } else {
            showContentLayout();
        }
    }

    protected void showContentOrContentTip(List<?> list, @ColorRes int colorId) {
        if (CommonUtils.isEmpty(list)) {
            showContentTip(R.string.empty_data_tips_text, colorId);
        } else {
            showContentLayout();
        }
    }

    protected void showContentLayout() {
        dismissContentLoading();
        dismissContentTip();
    }

    protected void showContentLoading() {
        // The loading image is built once and reused; its width and height both come from
        // dimension x70.
        if (mLoadingIV == null) {
            mLoadingIV = new GifImageView(this);
            mLoadingIV.setImageResource(R.mipmap.ic_loading);

            int size = (int) UIUtils.getDimensionPixelSize(R.dimen.x70);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            mLoadingIV.setLayoutParams(layoutParams);
        }

        // Already on screen means nothing to do; otherwise the tip is removed first so the loading
        // image and the tip never show together.
        if (mContentLayout.indexOfChild(mLoadingIV) >= 0) {
            return;
        }
        dismissContentTip();
        mContentLayout.addView(mLoadingIV);
    }

    protected void dismissContentLoading() {
        if (mLoadingIV != null) {
            mContentLayout.removeView(mLoadingIV);
        }
    }

    protected void showContentTip(@StringRes int tipId) {
        showContentTip(tipId, R.color.text_blue);
    }

    protected void showContentTip(@StringRes int tipId, @ColorRes int colorId) {
        // Colour and size are applied only when the tip view is first built, so the first caller's
        // colorId stays; later calls change only the text.
        if (mContentTip == null) {
            mContentTip = new TextView(this);

            int textSize = (int) UIUtils.getDimensionPixelSize(R.dimen.x45);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            mContentTip.setTextColor(getResources().getColor(colorId));
            mContentTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mContentTip.setLayoutParams(layoutParams);
        }
        // The text is set on every call, so a tip already showing still switches to the new
        // message.
        mContentTip.setText(tipId);

        if (mContentLayout.indexOfChild(mContentTip) >= 0) {
            return;
        }
        dismissContentLoading();
        mContentLayout.addView(mContentTip);
    }

    protected void dismissContentTip() {
        if (mContentTip != null) {
            mContentLayout.removeView(mContentTip);
        }
    }

    protected PermissionHelper getPermissionHelper() {
        if (mPermissionHelper == null) {
            mPermissionHelper = new PermissionHelper(this);
        }
        return mPermissionHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets results only if a subclass has created it through getPermissionHelper.
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super runs only when there is no helper or the helper reports it did not handle this
        // request code.
        if (mPermissionHelper == null ||
                !mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean filterActivityForGlobal() {
        return this instanceof LoginActivity;
    }

    protected void _onCreated(@Nullable Bundle savedInstanceState) {
    }

    protected P createPresenter() {
        return null;
    }

    @LayoutRes
    protected int getBaseLayoutResId() {
        // Subclasses override to choose activity_base_status or activity_base_drawer; any other id
        // leaves the base views unset.
        return R.layout.activity_base; // 默认使用无抽屉布局
    }

    protected int getContentLayoutResId() {
        return 0;
    }

    //
    // GlobalView
    //

    @Override
    public void global_startLoginActivity() {
        // finish removes this screen so back from login does not return to it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private AlarmNotifyDialog mAlarmNotifyDialog;

    @Override
    public void global_showAlarmNotifyDialog(@NonNull AlarmNotifyDialogEvent alarmNotifyDialogEvent) {
        // One dialog instance is reused, and each new event is passed to it.
        if (mAlarmNotifyDialog == null) {
            mAlarmNotifyDialog = new AlarmNotifyDialog(this, R.style.AlarmNotifyDialog);
        }
        mAlarmNotifyDialog.updateAlarmNotifyDialogEvent(alarmNotifyDialogEvent);
    }

    @Override
    public void global_dismissAlarmNotifyDialog() {
        if (mAlarmNotifyDialog != null) {
            mAlarmNotifyDialog.dismiss();
        }
    }

    @Override
    public void global_dismissAlarmNotifyDialog(@NonNull String serverAddress) {
        if (mAlarmNotifyDialog != null) {
            mAlarmNotifyDialog.dismissMayResetAlarmNotifyDialog(serverAddress);
        }
    }

    @Override
    public void global_showEGWOffLineNotifyDialog() {
        // The offline dialog is likewise created once and shown again on each call.
        if (mOfflineNotifyDialog == null) {
            mOfflineNotifyDialog = new OffLineNotifyDialog(this, R.style.AlarmNotifyDialog);
        }
        mOfflineNotifyDialog.show();
    }

    @Override
    public void global_dismissEGWOffLineNotifyDialog() {
        if (mOfflineNotifyDialog != null) {
            mOfflineNotifyDialog.dismiss();
        }
    }

    @Override
    public void global_updateTheStatusAndFreq(String freq,
                                              boolean run, boolean alarm, boolean fault) {
        // Screens without a status bar ignore these updates; each flag sets the enabled state of
        // its label, e.g. run true and fault false enables the run label and disables the fault
        // label.
        if (mStatusLayout != null) {
            mStatusRunTV.setEnabled(run);
            mStatusAlarmTV.setEnabled(alarm);
            mStatusFaultTV.setEnabled(fault);
            mFreqValueTV.setText(freq);
        }
    }

    private void dismissAlarmNotifyDialog() {
        // Unlike global_dismissAlarmNotifyDialog, this also drops the dialog, since it runs only
        // from onDestroy.
        if (mAlarmNotifyDialog != null) {
            mAlarmNotifyDialog.dismiss();
            mAlarmNotifyDialog = null;
        }
    }

    private void dismissEGWOffLineNotifyDialog() {
        if (mOfflineNotifyDialog != null) {
            mOfflineNotifyDialog.dismiss();
            mOfflineNotifyDialog = null;
        }
    }
}

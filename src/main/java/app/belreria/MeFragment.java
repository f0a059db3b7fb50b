/*
 * Shows the "me" page of the home screen: the connected device's serial, state and activation
 * date, the app version, and entries for call records, recharge details, call packages, an update
 * check and localization. getContentView creates the binding. initView fills in the version and
 * registers a receiver that relabels text when a display-locale broadcast arrives.
 * updateDeviceInfo rebuilds the device panel from the device delegate on init, tab selection,
 * locale change and each device-state event. The device-state callback is registered while the tab
 * is selected and removed on deselection or release, and onClick dispatches by comparing the
 * clicked view with binding fields.
 */
package app.belreria;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

import link.zhidou.zdlibrary.locale.LocaleHelper;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appupdate.AppUpdateService;
import link.zhidou.appupdate.CheckUpdateCallback;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.FragmentMeBinding;
import link.zhidou.free.talk.ui.activity.AboutActivity;
import link.zhidou.free.talk.ui.activity.CallPackageActivity;
import link.zhidou.free.talk.ui.activity.RechargeDetailsActivity;
import link.zhidou.free.talk.ui.activity.RecordCallActivity;
import link.zhidou.free.talk.utils.ClipboardHelper;
import link.zhidou.free.talk.utils.Util;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.net.NetworkState;

public class MeFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * Assigned in getContentView; every other method dereferences it, so they rely on
     * getContentView having run first.
     */
    public FragmentMeBinding binding;
    /**
     * When true, onStart reloads the device panel; it starts false.
     */
    public boolean needsRefresh = false;
    /**
     * Set when an update check starts and cleared whenever the tab's selection state changes.
     */
    public boolean checkingUpdate = false;
    /**
     * Reads a SysLocale extra, applies it to this fragment's resources, then sets the static
     * labels again so they resolve in the new locale. Any exception, such as a missing extra or a
     * detached fragment, is printed and swallowed.
     */
    public final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                SysLocale newLocale = (SysLocale)intent.getSerializableExtra("SysLocale");
                SysLocale.setResourceToLocale(getContext(), newLocale);
                binding.tvCallUsageRecords.setText(R.string.call_usage_records);
                binding.tvRechargeDetails.setText(R.string.recharge_details);
                binding.tvRecharge1.setText(R.string.call_package);
                binding.tvRecharge2.setText(R.string.call_package_description);
                binding.tvRecharge3.setText(R.string.recharge);
                binding.tvUpdate.setText(R.string.me_check_update);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Lets the update callback reach the binding through MeFragment.this from inside nested
     * anonymous classes.
     */
    public static FragmentMeBinding getBinding(MeFragment fragment) {
        return fragment.binding;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        binding = FragmentMeBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * Returns early when the fragment has no context. With a connection, the id row and VIP icon
     * change only when the serial derived from the MAC is non-empty; otherwise the previous id
     * text stays. Without a connection, every field falls back to a placeholder and the three
     * recharge rows are hidden.
     */
    public final void updateDeviceInfo() {
        if (null == getContext()) {
            return;
        }
        if (MApp.getDeviceDelegate().isConnected("kb")) {
            BluetoothDevice defaultDevice = MApp.getDeviceDelegate().getDevice("kb");
            String deviceId = null == defaultDevice ? null : Util.mac2Sn(defaultDevice.getAddress());
            if (!TextUtils.isEmpty(deviceId)) {
                binding.tvId.setText(deviceId);
                binding.ivVip.setVisibility(View.VISIBLE);
            }

            DeviceLoginResp lr = MApp.getDeviceDelegate().getLoginResult("kb");
            if (null != lr) {
                // Status 3 shows the forbidden label; any other status shows usable.
                binding.tvState.setText(3 == lr.getStatus() ? R.string.me_device_state_forbidden : R.string.me_device_state_usable);
                // The localized label is followed by the activation time formatted as
                // year.month.day in the default locale, or by "-" when no time is present.
                String deviceActiveTime = getContext().getResources().getString(R.string.me_device_activate_date)
                        + (null == lr.getActivatedTime() ? "-" : new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(lr.getActivatedTime()));
                binding.tvActivateDate.setText(deviceActiveTime);
                binding.clytUserInfo.setBackgroundResource(link.zhidou.zdpay.R.drawable.common_white_card_selector);
                // The recharge, call-record and recharge-detail rows appear only for this one
                // channel; any other channel hides all three.
                if(DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(lr.getChannel())){
                    binding.clRecharge.setVisibility(View.VISIBLE);
                    binding.clCallUsageRecorde.setVisibility(View.VISIBLE);  // 通话记录按钮显示
                    binding.clRechargeDetails.setVisibility(View.VISIBLE);  // 充值记录按钮显示
                }else{
                    binding.clRecharge.setVisibility(View.GONE);
                    binding.clCallUsageRecorde.setVisibility(View.GONE);
                    binding.clRechargeDetails.setVisibility(View.GONE);
                }

            } else {
                // No login result: state and date show placeholders and the rows are hidden, while
                // the id and VIP icon set above are kept.
                binding.tvState.setText("-");
                binding.tvActivateDate.setText("-");
                binding.clRecharge.setVisibility(View.GONE);
                binding.clCallUsageRecorde.setVisibility(View.GONE);
                binding.clRechargeDetails.setVisibility(View.GONE);
            }
        } else {
            String deviceNotConnected = getResources().getString(R.string.device_not_connected);
            binding.tvId.setText(deviceNotConnected);
            binding.ivVip.setVisibility(View.GONE);
            binding.tvState.setText("-");
            binding.tvActivateDate.setText("-");
            binding.clRecharge.setVisibility(View.GONE);
            binding.clCallUsageRecorde.setVisibility(View.GONE);
            binding.clRechargeDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        updateDeviceInfo();
    }

    @Override
    public void initListener() {
        binding.tvId.setOnClickListener(this);
        binding.clytUpdate.setOnClickListener(this);
        binding.clCallUsageRecorde.setOnClickListener(this);
        binding.clRechargeDetails.setOnClickListener(this);
        binding.clRecharge.setOnClickListener(this);
        binding.tvVersion.setOnClickListener(this);
        // The localization listener is attached only if the row is already visible at this point;
        // a later change in visibility does not attach it.
        binding.tvLocalization.setOnClickListener(binding.tvLocalization.getVisibility() == View.VISIBLE ? this : null);
    }

    @Override
    public void initView(View view) {
        try {
            // The version name is wrapped in an underline tag so it reads as a link, since
            // clicking it opens the About screen. If the lookup fails, the error is printed and
            // the layout's default text stays.
            PackageInfo packageInfo = MApp.get().getPackageManager().getPackageInfo(MApp.get().getPackageName(), 0);
            binding.tvVersion.setText(Html.fromHtml("<u> " + packageInfo.versionName + "</u>"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.clytUserInfo.setBackgroundResource(link.zhidou.zdpay.R.drawable.common_white_card_selector);
        // Paired with the unregister call in release; the receiver listens for this display-locale
        // action.
        ReceiverCompat.registerReceiver(getActivity(), localeReceiver, "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED");
        updateDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (null == context) {
            return;
        }
        // Copies whatever the id row currently shows, which is the not-connected text when no
        // device is attached.
        if (binding.tvId == v) {
            ClipboardHelper.addToClipboard(binding.tvId.getText() + "", 0);
            SingleToast.show(BaseApp.getContext(), R.string.copy_success);
        } else if (binding.clytUpdate == v) {
            // Without a network the check is skipped before the loading view appears, so no
            // spinner is left showing.
            if (!NetworkState.from(MApp.get()).isConnected()) {
                SingleToast.show(MApp.get(), R.string.common_error_network);
                return;
            }
            binding.vUpdateLoading.setVisibility(View.VISIBLE);
            checkingUpdate = true;
            BluetoothDevice defaultDevice = MApp.getDeviceDelegate().getDevice("kb");
            // The update service gets the MAC with colons stripped, e.g. AA:BB:CC:DD:EE:FF becomes
            // AABBCCDDEEFF, or an empty string with no device. This differs from the mac2Sn serial
            // shown in the id row.
            String deviceId = null == defaultDevice ? "" : defaultDevice.getAddress().replaceAll(":", "");
            // Channel id 10 is passed with the device id. The callback's view changes are posted
            // to the root view so they run on that view's thread.
            AppUpdateService.from(getActivity()).checkUpdate(10, deviceId, new CheckUpdateCallback() {
                @Override
                public boolean onCheckUpdateFinished(final boolean hasUpdate, boolean mustUpdate, String latestVersion, String desc) {

                    // When there is no update, this hides the update badge; the second post below
                    // repeats the same hide.
                    if(!hasUpdate && getBinding(MeFragment.this)!= null) {
                        getBinding(MeFragment.this).getRoot().post(new Runnable() {
                            @Override
                            public void run() {
                                getBinding(MeFragment.this).vHasUpdate.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Hides the loading view. With no update it toasts that the app is current and
                    // hides the badge; otherwise it shows the badge.
                    if (getBinding(MeFragment.this) != null) {
                        getBinding(MeFragment.this).getRoot().post(new Runnable() {
                            @Override
                            public void run() {
                                getBinding(MeFragment.this).vUpdateLoading.setVisibility(View.GONE);
                                if(!hasUpdate) {
                                    SingleToast.show(MApp.get(), R.string.me_about_is_latest_version);
                                    binding.vHasUpdate.setVisibility(View.GONE);
                                }else{
                                    binding.vHasUpdate.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    return false;
                }
            });
        } else if (binding.tvVersion == v) {
            AboutActivity.startSelf(getContext());
        } else if (binding.tvLocalization == v) {
            LocaleHelper.openLocalization(MApp.get());
        }else if (binding.clCallUsageRecorde == v) {
            RecordCallActivity.startSelf(getContext());
        }else if (binding.clRechargeDetails == v) {
            RechargeDetailsActivity.startSelf(getContext());
        }else if (binding.clRecharge == v) {
            CallPackageActivity.startSelf(getContext());
        }
    }

    @Override
    public void onLocaleChanged() {
        // Redraws the device panel so its resource strings resolve again, and relabels the update
        // row.
        initData();
        binding.tvUpdate.setText(R.string.me_check_update);
    }

    @Override
    public void onSelectStateChanged(boolean selected) {
        // The check flag is reset on both selection and deselection.
        super.onSelectStateChanged(selected);
        checkingUpdate = false;
        if (selected) {
            initData();
            // The callback is registered only while this tab is selected and removed on
            // deselection, so device events do not redraw a hidden tab.
            MApp.getDeviceDelegate().registerDeviceStateCallback("kb", deviceStateCallback);
            BluetoothDevice defaultDevice = MApp.getDeviceDelegate().getDevice("kb");
            if (null == defaultDevice) {
                return;
            }
            final String deviceId = defaultDevice.getAddress().replaceAll(":", "");
        } else {
            MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsRefresh) {
            initData();
        }
    }

    @Override
    public void release() {
        super.release();
        // The receiver registered in initView is removed here. Any exception while unregistering
        // the device callback is printed so that release still completes.
        ReceiverCompat.unregisterReceiver(getActivity(), localeReceiver);
        try {
            MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every device event, whatever its type, simply redraws the panel through initData.
     */
    public final OnDeviceStateCallback deviceStateCallback = new OnDeviceStateCallback() {

        @Override
        public void onDeviceNotFound(String type, ErrBody body) {
            initData();
        }

        @Override
        public void onDeviceConnected(String type, BluetoothDevice bluetoothDevice) {
            initData();
        }

        @Override
        public void onDeviceDisConnected(String type, BluetoothDevice bluetoothDevice) {
            initData();
        }
    };
}

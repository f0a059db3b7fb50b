/*
 * Drives the pairing flow for the device known by the protocol name "kb". Scan results arrive
 * through the onDevice callbacks, are kept in mFoundDevices and are shown in a list whose rows
 * start a connection. Each state callback hops to the main thread and redraws the status from
 * MApp.getDeviceDelegate() rather than from its own arguments. onResume and the login result both
 * check isLoggedInSuccess, and once it is true they open MainActivity and finish.
 */
package link.zhidou.free.talk.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.app.base.IPermission;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityConnectBinding;
import link.zhidou.free.talk.databinding.ActivityConnectItemBinding;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.device.LoginResult;

/**
 * Connects the "kb" device: lists the devices the scan finds, connects the one the user taps and
 * shows the state of the current one (with the login failure text). Once the device is logged in
 * it opens the home screen.
 */
public class ConnectActivity extends BaseActivity<ActivityConnectBinding> {
    /**
     * Devices seen during scanning, in arrival order. They are changed only inside runOnUiThread,
     * which keeps the list and the adapter notifications in step.
     */
    private final List<BluetoothDevice> mFoundDevices = new ArrayList<>();
    private final RecyclerView.Adapter<DeviceHolder> mAdapter = new RecyclerView.Adapter<DeviceHolder>() {
        @NonNull
        @Override
        public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceHolder(ActivityConnectItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
            BluetoothDevice device = mFoundDevices.get(position);
            holder.binding.tvName.setText(BluetoothDeviceUtil.getDeviceName(ConnectActivity.this, device));
            holder.binding.tvMac.setText(device.getAddress());
            // The listener is set again on every bind and captures this row's device, so a
            // recycled row connects the device it currently shows.
            holder.binding.tvConnect.setOnClickListener(v -> {
                log("connect " + device.getAddress());
                MApp.getDeviceDelegate().connect("kb", device);
                // Redraws at once to show the connecting state; the outcome arrives later through
                // the callbacks.
                refreshState();
            });
        }

        @Override
        public int getItemCount() {
            return mFoundDevices.size();
        }
    };

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ConnectActivity.class);
        // SINGLE_TOP reuses an instance that is already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public View getContentView() {
        mBinding = ActivityConnectBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        // Shows the app's version name. If the lookup fails, the error is only logged and the
        // field keeps what the layout gives it.
        try {
            mBinding.tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            loge(e);
        }
        mBinding.rvSearchResult.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvSearchResult.setAdapter(mAdapter);
        refreshState();
    }

    @Override
    public void initListener() {
        mBinding.tvConnect.setOnClickListener(v -> {
            // Searching needs the Bluetooth permissions; once granted the base turns the device
            // link on and the found devices fill the list.
            if (checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
                afterPermissionGranted(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION);
            }
            // The result panel opens even while permissions are still being requested, so at first
            // it may show an empty list.
            mBinding.vSearchResult.setVisibility(View.VISIBLE);
        });
        mBinding.ivSearchResultClose.setOnClickListener(v -> mBinding.vSearchResult.setVisibility(View.GONE));
    }

    @Override
    public void initData() {
        // Runs the same permission check as the search button once at start, so the link can come
        // up without a tap.
        if (checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
            afterPermissionGranted(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a device that logged in while this screen was hidden sends
        // the user straight to the home screen.
        if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            openHome();
        } else {
            refreshState();
        }
    }

    /**
     * Back leaves the app rather than returning to a screen that needs the device.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void openHome() {
        MainActivity.startSelf(this);
        // finish removes this screen from the task, so going back from the home screen does not
        // return here.
        finish();
    }

    /**
     * Name, address and state of the current device.
     */
    private void refreshState() {
        BluetoothDevice device = MApp.getDeviceDelegate().getDevice("kb");
        // With no current device, both the name and the address show "-".
        mBinding.tvName.setText(device == null ? "-" : BluetoothDeviceUtil.getDeviceName(this, device));
        mBinding.tvMac.setText(device == null ? "-" : device.getAddress());
        String prompt = MApp.getDeviceDelegate().getDeviceStatePrompt("kb");
        // An empty prompt is taken to mean logged in, and the device_logged_in text is shown
        // instead. The prompt must not be null, or isEmpty throws.
        mBinding.tvConnectState.setText(prompt.isEmpty() ? getString(R.string.device_logged_in) : prompt);
    }

    @Override
    public void onDeviceFound(String protocol, BluetoothDevice device) {
        runOnUiThread(() -> {
            // A scan can report the same device more than once. BluetoothDevice equality compares
            // addresses, so each device is listed only once.
            if (!mFoundDevices.contains(device)) {
                mFoundDevices.add(device);
                // Notifying at the new last index inserts only the added row.
                mAdapter.notifyItemInserted(mFoundDevices.size() - 1);
            }
        });
    }

    @Override
    public void onDeviceLost(BluetoothDevice device) {
        runOnUiThread(() -> {
            // The index is found before removal, so notifyItemRemoved gets the row the device
            // occupied.
            int index = mFoundDevices.indexOf(device);
            if (index >= 0) {
                mFoundDevices.remove(index);
                mAdapter.notifyItemRemoved(index);
            }
        });
    }

    @Override
    public void onDeviceConnectStart(String protocol, BluetoothDevice device) {
        runOnUiThread(this::refreshState);
    }

    @Override
    public boolean onDeviceConnectFailed(String protocol, BluetoothDevice device, ErrBody err) {
        runOnUiThread(this::refreshState);
        return false;
    }

    @Override
    public void onDeviceConnected(String protocol, BluetoothDevice device) {
        runOnUiThread(this::refreshState);
    }

    @Override
    public void onDeviceDisConnected(String protocol, BluetoothDevice device) {
        runOnUiThread(this::refreshState);
    }

    @Override
    public void onDeviceLoginStart(String protocol, BluetoothDevice device) {
        runOnUiThread(this::refreshState);
    }

    @Override
    public boolean onDeviceLoginFailed(String protocol, BluetoothDevice device, ErrBody err) {
        runOnUiThread(this::refreshState);
        return false;
    }

    @Override
    public void onDeviceLoginResult(String protocol, BluetoothDevice device, LoginResult result) {
        runOnUiThread(() -> {
            // The login result is checked against the delegate, not the result argument. A failed
            // login therefore only redraws the state text.
            if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                openHome();
            } else {
                refreshState();
            }
        });
    }

    @Override
    public void onDeviceNotFound(String protocol, ErrBody err) {
        runOnUiThread(this::refreshState);
    }

    private static class DeviceHolder extends RecyclerView.ViewHolder {
        final ActivityConnectItemBinding binding;

        DeviceHolder(ActivityConnectItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}

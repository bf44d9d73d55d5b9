/*
 * Lists the devices published by DeviceListViewModel and lets the user bind, unbind, connect to or
 * open each one. Each row derives its two buttons from the device's fields: a null id hides the
 * status button and offers binding, while a bound device with no local device shows a disabled
 * offline button. A bound device that has a local device either opens the detail screen when
 * configured or offers to connect. An empty list shows the searching layout and a non-empty one
 * the found layout. The list is refreshed on every resume, and bind, unbind, connect and finish
 * events each close the screen.
 */
package com.obreren.ai.app.ui.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButton;
import com.rallero.ble.master.BleMaster;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.databinding.ActivityDeviceListBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.SlimAdapter;

public class DeviceListActivity extends BaseActivity {
    private ActivityDeviceListBinding binding;
    private DeviceListViewModel viewModel;
    private SlimAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        // Hands the shop address to any app that handles ACTION_VIEW.
        binding.goToBuy.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/"))));

        binding.rvDevices.setLayoutManager(new LinearLayoutManager(this));

        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DeviceDto>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_device;
                    }

                    @Override
                    public void onBind(DeviceDto data, SlimAdapter.SlimViewHolder<DeviceDto> injector) {
                        // Every row shows the same fixed name; only the serial number differs
                        // between rows.
                        injector.text(R.id.tv_device_name, "SAMPLE RECORDER")
                                .text(R.id.tv_device_sn, data.sn)
                                .with(R.id.btn_status, v -> {
                                    MaterialButton button = (MaterialButton) v;
                                    // A row with a null id gets the bind action below and no
                                    // status button.
                                    if (data.id == null) {
                                        button.setVisibility(View.GONE);
                                    } else {
                                        button.setVisibility(View.VISIBLE);
                                        if (data.localDevice == null) {
                                            // Disabling the button also stops any listener left
                                            // over from a recycled row from firing.
                                            button.setEnabled(false);
                                            button.setText(R.string.offline);
                                        } else {
                                            button.setEnabled(true);
                                            // Only CONFIG_SUCCESS counts as connected; every other
                                            // state offers a connect action instead.
                                            if (data.stateName == BleMaster.StateName.CONFIG_SUCCESS) {
                                                button.setText(R.string.connected);
                                                button.setOnClickListener(v2 -> DeviceDetailActivity.start(v2.getContext(), data.sn, true));
                                            } else {
                                                button.setText(R.string.connect);
                                                button.setOnClickListener(v2 -> viewModel.connect(data.sn));
                                            }
                                        }
                                    }
                                })
                                .with(R.id.btn_bind, v -> {
                                    MaterialButton button = (MaterialButton) v;
                                    // A null id means the row offers binding by serial number;
                                    // otherwise unbinding, which first asks for confirmation.
                                    if (data.id == null) {
                                        button.setText(R.string.bind);
                                        button.setOnClickListener(v2 -> viewModel.bindDevice(data.sn));
                                    } else {
                                        button.setText(R.string.unbind);
                                        button.setOnClickListener(v2 -> {
                                            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                                                    getString(R.string.unbind_device),
                                                    getString(R.string.unbind_device_tip),
                                                    getString(R.string.unbind),
                                                    getString(R.string.cancel),
                                                    R.style.Widget_App_Button_Primary
                                            );
                                            // The serial is captured from this row's data, so the
                                            // confirmed action targets the device the dialog was
                                            // opened for.
                                            dialog.setOnActionConfirmedListener(() -> viewModel.unbindDevice(data.sn));
                                            dialog.show(getSupportFragmentManager(), "ActionConfirmationDialog");
                                        });
                                    }
                                });
                    }
                }).attachTo(binding.rvDevices);

        // The ViewModel is requested after the adapter exists because its list observer submits
        // straight to the adapter.
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        viewModel.deviceDtoLiveData.observe(this, deviceDtos -> {
            // adapter.getData() still holds the previous list here, so the transition plays when
            // switching between empty and non-empty, e.g. 0 to 2 devices or 2 to 0, but not 2 to
            // 3.
            if (adapter.getData().isEmpty() || deviceDtos.isEmpty()) {
                TransitionManager.beginDelayedTransition(binding.clRoot);
            }
            if (deviceDtos.isEmpty()) {
                showSearchingLayout();
            } else {
                showFoundLayout();
            }
            adapter.submitList(deviceDtos);
        });
        // The hero image is shown only while firstSearchLiveData holds true.
        viewModel.firstSearchLiveData.observe(this, b -> binding.ivDeviceHero.setVisibility(b ? View.VISIBLE : View.GONE));
        viewModel.toastEvent.observe(this, this::showToast);
        viewModel.progressEvent.observe(this, (b) -> {
            if (b) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        // Any successful bind, unbind or connect ends this screen, as does the ViewModel's
        // explicit finish event.
        viewModel.bindSuccessEvent.observe(this, it -> finish());
        viewModel.unbindSuccessEvent.observe(this, unused -> finish());
        viewModel.connectSuccessEvent.observe(this, it -> finish());
        viewModel.finishActivityEvent.observe(this, unused -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume, not onCreate, reloads device state each time the user returns,
        // e.g. from the detail screen.
        viewModel.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the binding's view references once the activity is destroyed.
        binding = null;
    }

    private void showSearchingLayout() {
        binding.layoutSearching.setVisibility(View.VISIBLE);
        binding.layoutFound.setVisibility(View.GONE);
    }

    private void showFoundLayout() {
        binding.layoutSearching.setVisibility(View.GONE);
        binding.layoutFound.setVisibility(View.VISIBLE);
    }
}

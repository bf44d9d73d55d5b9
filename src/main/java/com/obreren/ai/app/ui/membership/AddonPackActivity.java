/*
 * Screen for choosing and buying an add-on pack. AddonPackViewModel supplies the pack list; its
 * arrival preselects the first pack and enables the purchase button. Tapping a row moves the
 * single selection and redraws only the old and new rows. The purchase button passes the selected
 * pack to googlePay. selectedIndex and selectedPack are kept in step, with -1 and null meaning
 * nothing is selected.
 */
package com.obreren.ai.app.ui.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.AddonPack;
import com.obreren.ai.app.databinding.ActivityAddonPackBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.Spans;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AddonPackActivity extends BaseActivity {

    private ActivityAddonPackBinding binding;
    private AddonPackViewModel mViewModel;
    private SlimAdapter adapter;
    /**
     * Starts empty so the adapter can be attached before the ViewModel delivers data.
     */
    private List<AddonPack> addonPacks = Collections.emptyList();
    private int selectedIndex = -1;
    private AddonPack selectedPack = null;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddonPackActivity.class));
    }

    @Override
    protected boolean isLight() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddonPackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.clRoot);

        mViewModel = new ViewModelProvider(this).get(AddonPackViewModel.class);
        binding.toolbar.setNavigationOnClickListener(v ->
                getOnBackPressedDispatcher().onBackPressed());
        // Tapping the validity text opens the usage rules sheet.
        binding.tvValidity.setOnClickListener(v ->
                UsageRulesDialog.newInstance().show(getSupportFragmentManager(), "usage_rules"));

        setupHeadline();
        setupRecycler();
        observeViewModel();
    }

    private void setupHeadline() {
        String gradientText1 = getString(R.string.addon_pack_headline_gradient_1);
        String gradientText2 = getString(R.string.addon_pack_headline_gradient_2);
        // Two substrings of the headline get the same gradient colours; each findAndSpan call
        // styles its own match.
        CharSequence styledText = new Spans(getString(R.string.addon_pack_headline))
                .findAndSpan(
                        gradientText1,
                        () -> new Object[]{new GradientSpan(0xFF0052FF, 0xFF00D4FF)},
                        false
                )
                .findAndSpan(
                        gradientText2,
                        () -> new Object[]{new GradientSpan(0xFF0052FF, 0xFF00D4FF)},
                        false
                );
        binding.tvHeadline.setText(styledText);
    }

    private void setupRecycler() {
        // Disabled until a pack is selected, which first happens when the list arrives.
        binding.btnPurchase.setEnabled(false);
        binding.btnPurchase.setOnClickListener(v -> {
            if (selectedPack != null) {
                mViewModel.googlePay(this, selectedPack);
            }
        });
        binding.rvAddonPacks.setLayoutManager(new LinearLayoutManager(this));
        binding.rvAddonPacks.setHasFixedSize(true);
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<AddonPack>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_addon_pack;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<AddonPack> holder) {
                        // The listener is set once per holder and reads the position at click
                        // time; a row with no adapter position (NO_POSITION) is ignored.
                        holder.clicked(v -> {
                            int pos = holder.getBindingAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) return;
                            selectItem(pos);
                        });
                    }

                    @Override
                    public void onBind(AddonPack data, SlimAdapter.SlimViewHolder<AddonPack> holder) {
                        // speechDuration is divided by 60 with integer division, e.g. 150 gives 2,
                        // and a null duration shows 0.
                        int mins = 0;
                        if (data.speechDuration != null) {
                            mins = data.speechDuration / 60;
                        }
                        holder.text(R.id.tv_minutes, getString(R.string.addon_pack_mins, mins))
                                .text(R.id.tv_price, formatPrice(data))
                                .selected(R.id.cl_bg,
                                        holder.getBindingAdapterPosition() == selectedIndex);
                    }
                })
                .attachTo(binding.rvAddonPacks)
                .submitList(addonPacks);
    }

    private void observeViewModel() {
        mViewModel.addonPacks.observe(this, list -> {
            addonPacks = list == null ? Collections.emptyList() : list;
            // Each new list resets the selection to the first pack; e.g. a list of 3 gives index 0
            // and that pack. An empty or null list gives -1, null and a disabled button.
            selectedIndex = addonPacks.isEmpty() ? -1 : 0;
            selectedPack = (selectedIndex == 0) ? addonPacks.get(selectedIndex) : null;
            binding.btnPurchase.setEnabled(selectedPack != null);
            adapter.submitList(addonPacks);
        });
        mViewModel.progress.observe(this, isShow -> {
            if (isShow) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        mViewModel.toastEvent.observe(this, this::showToast);
    }

    private void selectItem(int index) {
        // Tapping the row that is already selected does nothing.
        if (index == selectedIndex) return;
        int prevIndex = selectedIndex;
        selectedIndex = index;
        selectedPack = addonPacks.get(index);
        // The previous row is redrawn only if one was selected, which clears its highlight.
        if (prevIndex >= 0) {
            adapter.notifyItemChanged(prevIndex);
        }
        adapter.notifyItemChanged(index);
        binding.btnPurchase.setEnabled(selectedIndex >= 0);
    }

    private String formatPrice(AddonPack pack) {
        // A null price is shown as 0. The value gets two decimals in the default locale after a
        // dollar sign, e.g. 4.5 becomes "$4.50", or "$4,50" where the locale uses a decimal comma.
        double value = pack.price == null ? 0d : pack.price.doubleValue();
        return String.format(Locale.getDefault(), "%s%.2f", "$", value);
    }
}

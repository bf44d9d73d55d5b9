/*
 * Shows sixteen numbered avatars in a four-column grid, lets the user pick one, and sends the pick
 * through ChooseAvatarViewModel, returning the sent number as the activity result on success. The
 * selection starts at the current avatar parsed from the intent extra. Each tap redraws the old
 * and new cells, the preview and the save button. pendingAvatarNumber is kept in the saved state,
 * so a success event delivered after the activity is recreated still reports the number that was
 * sent.
 */
package com.obreren.ai.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityChooseAvatarBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Arrays;
import java.util.List;

public class ChooseAvatarActivity extends BaseActivity {

    private static final String EXTRA_CURRENT_AVATAR = "current_avatar";
    public static final String RESULT_AVATAR_RES_NUMBER = "avatar_path_res_number";

    /**
     * Each number sits at index number minus one, so indexOf gives its adapter position, for
     * example avatar 7 is at position 6.
     */
    private final List<Integer> avatarNumbers = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
    private ActivityChooseAvatarBinding binding;
    private ChooseAvatarViewModel viewModel;
    private SlimAdapter adapter;
    /**
     * Holds -1 when nothing valid is selected; the save button stays disabled while this is not
     * above zero.
     */
    private int selectedAvatarNumber = -1;
    private int currentAvatarNumber = -1;
    /** Number sent with the last save request; -1 until a save is started. */
    private int pendingAvatarNumber = -1;
    private static final String STATE_PENDING_AVATAR = "pending_avatar";

    /**
     * The avatar string passed here is turned into a number by MeViewModel.parseAvatarNumber in
     * onCreate.
     */
    public static Intent createIntent(Context context, String currentAvatar) {
        Intent intent = new Intent(context, ChooseAvatarActivity.class);
        intent.putExtra(EXTRA_CURRENT_AVATAR, currentAvatar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChooseAvatarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        currentAvatarNumber = MeViewModel.parseAvatarNumber(getIntent().getStringExtra(EXTRA_CURRENT_AVATAR));
        // Starting equal to the current avatar keeps the save button disabled until a different
        // avatar is tapped.
        selectedAvatarNumber = currentAvatarNumber;
        if (savedInstanceState != null) {
            // Only the pending number is restored; the selection resets to the current avatar
            // after recreation.
            pendingAvatarNumber = savedInstanceState.getInt(STATE_PENDING_AVATAR, -1);
        }
        viewModel = new ViewModelProvider(this).get(ChooseAvatarViewModel.class);

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.rvAvatars.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<Integer>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_avatar;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<Integer> holder) {
                        holder.clicked(v -> {
                            // Both the old and new cells are rebound so only one shows as
                            // selected; a previous value such as -1 is not in the list, gives
                            // index -1 and is skipped. Moving from 3 to 7 refreshes positions 2
                            // and 6.
                            int previousSelection = selectedAvatarNumber;
                            selectedAvatarNumber = holder.itemData;
                            int previousIndex = avatarNumbers.indexOf(previousSelection);
                            int currentIndex = avatarNumbers.indexOf(selectedAvatarNumber);
                            if (previousIndex >= 0) {
                                adapter.notifyItemChanged(previousIndex);
                            }
                            if (currentIndex >= 0) {
                                adapter.notifyItemChanged(currentIndex);
                            }
                            updateCurrentAvatarPreview();
                            updateSaveButtonState();
                        });
                    }

                    @Override
                    public void onBind(Integer avatarNumber, SlimAdapter.SlimViewHolder<Integer> holder) {
                        // The frame's selected state marks the highlighted cell, which is true
                        // only for the number equal to selectedAvatarNumber.
                        holder.image(R.id.iv_avatar, MeViewModel.getAvatarResId(avatarNumber))
                                .selected(R.id.fl_avatar, avatarNumber == selectedAvatarNumber);
                    }
                })
                .attachTo(binding.rvAvatars)
                .submitList(avatarNumbers);
        binding.btnSave.setOnClickListener(v -> {
            // Recorded before the request so the success handler reports this number even if the
            // user taps another avatar while it runs.
            pendingAvatarNumber = selectedAvatarNumber;
            viewModel.updateAvatar(pendingAvatarNumber);
        });

        observeViewModel();
        updateCurrentAvatarPreview();
        updateSaveButtonState();
    }

    private void observeViewModel() {
        viewModel.progress.observe(this, isProgress -> {
            if (isProgress) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        viewModel.updateSuccessEvent.observe(this, result -> {
            // Returns the number that was sent with the request, not the current selection.
            setResult(RESULT_OK, new Intent().putExtra(RESULT_AVATAR_RES_NUMBER, pendingAvatarNumber));
            finish();
        });
        viewModel.errorEvent.observe(this, this::showToast);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PENDING_AVATAR, pendingAvatarNumber);
    }

    private void updateCurrentAvatarPreview() {
        binding.ivCurrentAvatar.setImageResource(MeViewModel.getAvatarResId(selectedAvatarNumber));
    }

    private void updateSaveButtonState() {
        // With current avatar 5, selecting 5 leaves the button disabled, selecting 9 enables it;
        // -1 always disables it.
        binding.btnSave.setEnabled(selectedAvatarNumber > 0 && selectedAvatarNumber != currentAvatarNumber);
    }
}

/*
 * Shows a list of templates as swipeable pages in a nearly full-screen bottom sheet, starting at a
 * given index, and reports the user's choice through two callbacks. newInstance packs a copy of
 * the list and the index into the arguments, onCreate restores them, onViewCreated builds the
 * ViewPager2 and the buttons, and onStart sizes and expands the sheet. Confirm passes the current
 * page's template to OnTemplateConfirmListener. Edit passes it to OnEditRequestListener only when
 * isCustom is true, and otherwise shows a toast. Both listeners are plain fields set after
 * newInstance and before show.
 */
package com.obreren.ai.app.ui.preference;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.DialogTemplateDetailBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetailDialog extends BottomSheetDialogFragment {

    private static final String ARG_TEMPLATES = "templates";
    private static final String ARG_INITIAL_INDEX = "initial_index";

    private DialogTemplateDetailBinding binding;
    private List<DictGroup.Dict> templates;
    private int initialIndex;
    private OnTemplateConfirmListener listener;
    private OnEditRequestListener editRequestListener;

    public interface OnTemplateConfirmListener {
        void onConfirm(DictGroup.Dict template);
    }

    public interface OnEditRequestListener {
        void onEditRequested(DictGroup.Dict template);
    }

    public void setOnTemplateConfirmListener(OnTemplateConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnEditRequestListener(OnEditRequestListener listener) {
        this.editRequestListener = listener;
    }

    public static TemplateDetailDialog newInstance(List<DictGroup.Dict> templates, int initialIndex) {
        TemplateDetailDialog dialog = new TemplateDetailDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList so it can be stored as a Serializable in the Bundle, and so
        // later changes to the caller's list do not reach the dialog.
        args.putSerializable(ARG_TEMPLATES, new ArrayList<>(templates));
        args.putInt(ARG_INITIAL_INDEX, initialIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless translucent style; onStart then paints the dim backdrop onto the window
        // itself.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() != null) {
            //noinspection unchecked
            templates = (List<DictGroup.Dict>) getArguments().getSerializable(ARG_TEMPLATES);
            initialIndex = getArguments().getInt(ARG_INITIAL_INDEX, 0);
        }
        // An empty list fallback lets getItemCount return 0 when no arguments were supplied.
        if (templates == null) {
            templates = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogTemplateDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViewPager();

        // The dialog dismisses first, then reports the template on the page currently shown, not
        // the initial one.
        binding.btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm(templates.get(binding.viewPager.getCurrentItem()));
            }
        });

        binding.btnEdit.setOnClickListener(v -> {
            DictGroup.Dict currentTemplate = templates.get(binding.viewPager.getCurrentItem());
            // A null isCustom is treated as not custom, so editing is refused.
            if (!Boolean.TRUE.equals(currentTemplate.isCustom)) {
                // 模板不是自定义模板，不能编辑
                FragmentActivity activity = requireActivity();
                // The toast appears only when the host is a BaseActivity; otherwise the tap just
                // does nothing.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(R.string.template_detail_not_custom_error));
                }
                return;
            }
            dismiss();
            if (editRequestListener != null) {
                editRequestListener.onEditRequested(currentTemplate);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);
            // A semi-transparent black backdrop behind the sheet, since the theme set in onCreate
            // is translucent.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        }
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            FrameLayout sheetLayout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheetLayout != null) {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // For example, a 2000 px tall screen gives an 1800 px sheet; the peek height
                // equals the sheet height and collapsing is skipped, so the sheet opens fully
                // expanded and a downward drag hides it instead of collapsing it.
                int sheetHeight = (int) (screenHeight * 0.9f);
                ViewGroup.LayoutParams params = sheetLayout.getLayoutParams();
                params.height = sheetHeight;
                sheetLayout.setLayoutParams(params);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetLayout);
                behavior.setPeekHeight(sheetHeight);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    private void setupViewPager() {
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page is its own fragment, built from the template at that position.
                return TemplateDetailPageFragment.newInstance(templates.get(position));
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        });

        // Keeps up to three pages on each side laid out, so the neighbours that peek in at the
        // padded edges are already rendered.
        binding.viewPager.setOffscreenPageLimit(3);

        binding.viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            private static final float MIN_SCALE_X = 0.95f;
            private static final float MIN_SCALE_Y = 0.85f;

            @Override
            public void transformPage(@NonNull View page, float position) {
                // position is 0 for the centred page and ±1 for a page one slot away; at 0.5 the
                // scale is 0.5, giving X = 0.975 and Y = 0.925, and anything further away is
                // clamped to the minimum.
                float absPos = Math.abs(position);
                if (absPos >= 1f) {
                    page.setScaleX(MIN_SCALE_X);
                    page.setScaleY(MIN_SCALE_Y);
                } else {
                    float scale = 1f - absPos;
                    page.setScaleX(MIN_SCALE_X + (1f - MIN_SCALE_X) * scale);
                    page.setScaleY(MIN_SCALE_Y + (1f - MIN_SCALE_Y) * scale);
                }
            }
        });

        ((ViewGroup) binding.viewPager.getChildAt(0)).setClipChildren(false);
        ((ViewGroup) binding.viewPager.getChildAt(0)).setClipToPadding(false);
        // Child 0 is the pager's inner RecyclerView; with clipping turned off above, this 20 dp
        // side padding lets the neighbouring pages show at both edges.
        binding.viewPager.getChildAt(0).setPadding(
                (int) DimenUtils.dipToPixels(20, requireContext()), 0,
                (int) DimenUtils.dipToPixels(20, requireContext()), 0
        );

        // An out-of-range index is ignored and the pager stays on page 0; passing false jumps
        // straight to the page without animating.
        if (initialIndex >= 0 && initialIndex < templates.size()) {
            binding.viewPager.setCurrentItem(initialIndex, false);
        }
    }
}

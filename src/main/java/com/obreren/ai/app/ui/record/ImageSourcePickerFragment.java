/*
 * Bottom sheet offering take photo, choose from photos or cancel. Both photo choices go to a
 * callback given at creation, and every button then dismisses the sheet. The callback lives only
 * in a field and not in the fragment arguments, so a sheet the system recreates has none; the null
 * checks then reduce the photo buttons to a plain dismiss.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.databinding.FragmentImageSourcePickerBinding;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;

/**
 * 图片选择来源底部弹窗
 */
public class ImageSourcePickerFragment extends RoundedBottomSheetDialogFragment {

    public interface ImageSourcePickerCallback {
        void onTakePhoto();

        void onChooseFromPhotos();
    }

    /**
     * Set through newInstance or setCallback and may be null.
     */
    private ImageSourcePickerCallback callback;
    private FragmentImageSourcePickerBinding binding;

    public static ImageSourcePickerFragment newInstance(ImageSourcePickerCallback callback) {
        ImageSourcePickerFragment fragment = new ImageSourcePickerFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    public void setCallback(ImageSourcePickerCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentImageSourcePickerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The callback runs before dismiss(), so it fires while the sheet is still attached.
        binding.btnTakePhoto.setOnClickListener(v -> {
            if (callback != null) {
                callback.onTakePhoto();
            }
            dismiss();
        });
        binding.btnChoosePhotos.setOnClickListener(v -> {
            if (callback != null) {
                callback.onChooseFromPhotos();
            }
            dismiss();
        });
        binding.btnCancel.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the binding does not keep the destroyed view hierarchy alive.
        binding = null;
    }
}

/*
 * Fragment that only inflates the static Wi-Fi connection guide layout; it holds no state and has
 * no logic.
 */
package com.obreren.ai.app.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obreren.ai.app.R;

/**
 * WiFi 连接引导 Fragment
 */
public class WifiConnectionGuideFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.fragment_wifi_connection_guide, container, false);
    }
}

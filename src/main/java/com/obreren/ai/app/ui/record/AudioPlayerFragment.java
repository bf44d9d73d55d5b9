/*
 * Shows play, seek and time controls for a recording's audio, bound to a player view model shared
 * at activity scope. Each audio file emitted by the activity's RecordDetailViewModel is handed to
 * the player, and the view then only forwards taps and user drags while observing the playing
 * flag, duration and position. All observers use the view lifecycle owner, so they stop with the
 * view before the binding is cleared.
 */
package com.obreren.ai.app.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.databinding.FragmentAudioPlayerBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.util.DateUtils;

public class AudioPlayerFragment extends BaseFragment {

    private FragmentAudioPlayerBinding binding;
    private AudioPlayerViewModel playerViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentAudioPlayerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //指向activity的viewModel
        playerViewModel = new ViewModelProvider(requireActivity()).get(AudioPlayerViewModel.class);
        // Both view models come from the activity, so this fragment shares their state with
        // anything else on that screen using the same classes.
        RecordDetailViewModel viewModel = new ViewModelProvider(requireActivity()).get(RecordDetailViewModel.class);
        // setMediaFile ignores null and an already loaded path, so a re-emitted file does not
        // restart playback.
        viewModel.audioFile.observe(getViewLifecycleOwner(), playerViewModel::setMediaFile);

        setupAudioPlayer();
        observePlayerState();
    }

    private void setupAudioPlayer() {
        binding.btnPlayPause.setOnClickListener(v -> playerViewModel.togglePlayPause());

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by the position observer arrives with fromUser false; without this
                // check every tick would seek the player back to where it already is.
                if (!fromUser) {
                    return;
                }
                playerViewModel.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    private void observePlayerState() {
        playerViewModel.isPlaying.observe(getViewLifecycleOwner(), isPlaying ->
                binding.btnPlayPause.setSelected(Boolean.TRUE.equals(isPlaying)));

        playerViewModel.durationMs.observe(getViewLifecycleOwner(), duration -> {
            long total = duration == null ? 0L : duration;
            // A zero duration leaves the previous max in place, and Math.min caps it to the int
            // range; 185000 ms gives max 185000 and a total time formatted from 185 seconds.
            if (total > 0) {
                binding.seekBar.setMax((int) Math.min(total, Integer.MAX_VALUE));
            }
            binding.textTotalTime.setText(DateUtils.formatDuration(total / 1000));
        });

        playerViewModel.positionMs.observe(getViewLifecycleOwner(), position -> {
            long currentPosition = position == null ? 0L : position;
            binding.seekBar.setProgress((int) Math.min(currentPosition, Integer.MAX_VALUE));
            // Milliseconds are turned into whole seconds by integer division, so 1999 ms shows as
            // 1 second.
            binding.textCurrentTime.setText(DateUtils.formatDuration(currentPosition / 1000));
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}

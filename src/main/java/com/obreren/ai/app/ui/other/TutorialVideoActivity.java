/*
 * Lists tutorial videos with live search and plays a chosen one in VideoPlayerDialog. Typing feeds
 * TutorialVideoViewModel.search, and its videos LiveData refills a SlimAdapter that highlights the
 * current query in each title. A back-stack listener reopens the dialog for a pending video once
 * the fragment tagged fullscreen_player is gone, using the URL and title saved through
 * setPendingVideo. The shared player is set up in onCreate and released in onDestroy unless the
 * activity is being recreated.
 */
package com.obreren.ai.app.ui.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.TutorialVideo;
import com.obreren.ai.app.databinding.ActivityTutorialVideoBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.PlayerManager;

public class TutorialVideoActivity extends BaseActivity {

    private ActivityTutorialVideoBinding binding;
    private TutorialVideoViewModel viewModel;
    private SlimAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TutorialVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTutorialVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());
        // Set up before any dialog can ask for the shared player; onDestroy releases it except
        // during a configuration change.
        PlayerManager.init(this);
        viewModel = new ViewModelProvider(this).get(TutorialVideoViewModel.class);

        setupToolbar();
        setupSearchBar();
        setupRecyclerView();
        observeViewModel();
        setupBackStackListener();

        // Starts the view model's pipeline with an empty keyword, so after its debounce the full
        // list is shown.
        viewModel.search("");
    }

    private void setupBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // 检查是否已退出全屏模式
            Fragment fullscreenFragment = getSupportFragmentManager().findFragmentByTag("fullscreen_player");
            // Runs on every back-stack change; the dialog is only reopened when the full-screen
            // fragment is no longer found and a pending URL was recorded.
            if (fullscreenFragment == null && viewModel.getPendingVideoUrl() != null) {
                // 从全屏返回，重新显示视频播放对话框
                String videoUrl = viewModel.getPendingVideoUrl();
                String videoTitle = viewModel.getPendingVideoTitle();
                // Cleared before showing so a later back-stack change does not open the dialog a
                // second time.
                viewModel.clearPendingVideo();
                VideoPlayerDialog.newInstance(videoUrl, videoTitle)
                        .show(getSupportFragmentManager(), "video_player");
            }
        });
    }

    /**
     * 记录从全屏返回后需要重新显示的视频
     */
    public void setPendingVideo(String videoUrl, String videoTitle) {
        // The URL and title are kept in the view model's SavedStateHandle, so they survive
        // recreation of this activity.
        viewModel.setPendingVideo(videoUrl, videoTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果不是配置更改（如屏幕旋转），释放播放器
        if (!isChangingConfigurations()) {
            PlayerManager.getInstance().release();
        }
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.mvWa.setOnClickListener(v -> openWhatsAppSupport());
    }

    private void setupSearchBar() {
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke calls search; the view model debounces, so the list reloads only
                // after the text stays unchanged for a second.
                boolean hasText = s.length() > 0;
                binding.btnClearSearch.setVisibility(hasText ? View.VISIBLE : View.GONE);
                viewModel.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        binding.btnClearSearch.setOnClickListener(v -> {
            // Setting empty text fires onTextChanged, which hides this button and searches with an
            // empty keyword, listing every video.
            binding.etSearch.setText("");
            binding.etSearch.clearFocus();
        });
    }

    private void setupRecyclerView() {
        binding.rvVideos.setLayoutManager(new LinearLayoutManager(this));

        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<TutorialVideo>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_tutorial_video;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<TutorialVideo> holder) {
                        // itemData is read at click time, so a recycled holder opens whichever
                        // video it currently shows.
                        holder.clicked(view -> openVideo(holder.itemData));
                    }

                    @Override
                    public void onBind(TutorialVideo item, SlimAdapter.SlimViewHolder<TutorialVideo> holder) {
                        // 高亮显示匹配的搜索文本
                        String query = viewModel.getCurrentQuery();
                        CharSequence displayText = TextUtils.isEmpty(query)
                                ? item.name
                                : highlightText(item.name, query);
                        holder.text(R.id.tv_title, displayText);
                    }
                })
                .setUseDiffer(false)
                .attachTo(binding.rvVideos);
    }

    private void observeViewModel() {
        viewModel.videos.observe(this, videos -> {
            // An empty list shows emptyView and hides the RecyclerView; a non-empty list does the
            // reverse.
            adapter.submitList(videos);
            boolean isEmpty = videos.isEmpty();
            binding.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            binding.rvVideos.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        });

        viewModel.loading.observe(this, loading -> {
            if (loading) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        viewModel.errorEvent.observe(this, this::showToast);
    }

    private void openVideo(TutorialVideo video) {
        String path = video.path;
        // Videos with a null or empty path do nothing when clicked.
        if (path != null && !path.isEmpty()) {
            VideoPlayerDialog.newInstance(path, video.name)
                    .show(getSupportFragmentManager(), "video_player");
        }
    }

    private CharSequence highlightText(String text, String query) {
        if (text == null || query == null || query.isEmpty()) {
            return text;
        }
        // Case-insensitive, first match only. Example: text "Pairing Guide" and query "guide" give
        // start 8, so characters 8 to 13 are coloured. No match returns the plain text.
        int start = text.toLowerCase().indexOf(query.toLowerCase());
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.primary,
                        getTheme())),
                start,
                start + query.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    private void openWhatsAppSupport() {
        // Opens the support chat link with ACTION_VIEW; if no app can handle it, a toast shows the
        // support channel string instead.
        String url = "https://wa.me/10000000000";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            showToast(getString(R.string.whatsapp_support_channel));
        }
    }
}

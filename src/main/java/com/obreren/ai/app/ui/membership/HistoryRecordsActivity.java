/*
 * Shows three record lists (transcription, AI and transactions) as pages of a ViewPager2. A
 * radio-style tab group and the pager are kept in sync in both directions: a checked tab moves the
 * pager, and a selected page checks its tab.
 */
package com.obreren.ai.app.ui.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityHistoryRecordsBinding;
import com.obreren.ai.app.ui.BaseActivity;

public class HistoryRecordsActivity extends BaseActivity {

    private ActivityHistoryRecordsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityHistoryRecordsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        setupToolbar();
        setupViewPager();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupViewPager() {
        // Positions map 0 to transcription, 1 to AI, and anything else to transactions, so
        // getItemCount and these branches must change together.
        FragmentStateAdapter adapter =
                new FragmentStateAdapter(this) {
                    @Override
                    public Fragment createFragment(int position) {
                        if (position == 0) {
                            return TranscriptionRecordFragment.newInstance();
                        } else if (position == 1) {
                            return AIRecordFragment.newInstance();
                        } else {
                            return TransactionRecordsFragment.newInstance();
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return 3;
                    }
                };
        binding.viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps the other two pages in range from any page, so
        // every fragment stays created while switching.
        binding.viewPager.setOffscreenPageLimit(2);
        // Any checked id other than the first two, tab_billing included, selects page 2.
        binding.tabLayout.setOnCheckedChangeListener(
                (group, checkedId) -> {
                    if (checkedId == R.id.tab_transcription) {
                        binding.viewPager.setCurrentItem(0);
                    } else if (checkedId == R.id.tab_ai) {
                        binding.viewPager.setCurrentItem(1);
                    } else {
                        binding.viewPager.setCurrentItem(2);
                    }
                });

        // Checking a tab here also fires the checked-change listener, which then requests the page
        // that is already selected.
        binding.viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            binding.tabLayout.check(R.id.tab_transcription);
                        } else if (position == 1) {
                            binding.tabLayout.check(R.id.tab_ai);
                        } else {
                            binding.tabLayout.check(R.id.tab_billing);
                        }
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryRecordsActivity.class);
        context.startActivity(intent);
    }
}

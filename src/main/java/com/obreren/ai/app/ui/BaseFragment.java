/*
 * Forwards progress and toast calls to the host activity, so every fragment shares that activity's
 * single progress flag. requireActivity() throws when the fragment is detached, and the cast
 * throws unless the host extends BaseActivity.
 */
package com.obreren.ai.app.ui;

import androidx.fragment.app.Fragment;

/**
 * 基础Fragment，提供统一的进度条管理方法
 * 所有Fragment都应该继承这个类
 */
public class BaseFragment extends Fragment {

    /**
     * 显示进度条（由宿主 BaseActivity 确保只显示一个）
     */
    public void showProgress() {
        ((BaseActivity) requireActivity()).showProgress();
    }

    /**
     * 显示进度条（带消息，由宿主 BaseActivity 确保只显示一个）
     *
     * @param message 提示消息
     */
    public void showProgress(String message) {
        ((BaseActivity) requireActivity()).showProgress(message);
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        ((BaseActivity) requireActivity()).hideProgress();
    }

    public void showToast(String message) {
        ((BaseActivity) requireActivity()).showToast(message);
    }
}

package com.obreren.ai.app.ui;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.obreren.ai.app.util.LocaleUtils;

/**
 * ViewModel 基类，自带 application context（{@link AndroidViewModel}）。
 * <p>
 * 提供 {@link #getLocalizedContext()} 供子类解析 R.string 资源：返回的 Context 由
 * {@link LocaleUtils#getLocalizedContext} 基于 Application 生成。
 * 子类请使用
 * <pre>{@code
 * errorEvent.setValue(getLocalizedContext().getString(R.string.foo));
 * }</pre>
 */
public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /** Application 级 localized context。 */
    protected Context getLocalizedContext() {
        // Requested on every call rather than cached here, so strings are resolved through
        // LocaleUtils each time.
        return LocaleUtils.getLocalizedContext(getApplication());
    }

    protected String getString(int resId) {
        return getLocalizedContext().getString(resId);
    }

    /**
     * formatArgs fill the resource's format specifiers in order, as with Context.getString.
     */
    protected String getString(int resId, Object... formatArgs) {
        return getLocalizedContext().getString(resId, formatArgs);
    }
}

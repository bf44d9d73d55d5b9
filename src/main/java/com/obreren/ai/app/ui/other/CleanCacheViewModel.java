/*
 * Measures and clears the app's cached data. calculateCacheSize walks the internal cache
 * directory, the external cache directory and the recording directory on an io thread, adds up
 * their file sizes and posts a formatted string to cacheSize. cleanAllCache empties the same three
 * directories, then clears the record and folder tables. While it runs, loading is true, and it
 * ends with either cleanSuccessEvent or errorEvent. Both jobs are held in one CompositeDisposable,
 * which onCleared clears.
 */
package com.obreren.ai.app.ui.other;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.SingleLiveEvent;
import com.obreren.ai.app.util.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class CleanCacheViewModel extends BaseViewModel {

    /**
     * Holds the subscriptions from both jobs so onCleared can dispose any that are still running;
     * clear() leaves the container usable afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<String> _cacheSize = new MutableLiveData<>();
    private final MutableLiveData<Boolean> _loading = new MutableLiveData<>();
    private final SingleLiveEvent<Void> _cleanSuccessEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> _errorEvent = new SingleLiveEvent<>();

    public LiveData<String> cacheSize = _cacheSize;
    public LiveData<Boolean> loading = _loading;
    public LiveData<Void> cleanSuccessEvent = _cleanSuccessEvent;
    public LiveData<String> errorEvent = _errorEvent;

    private final AppDatabase database;
    private final File recordDir;

    public CleanCacheViewModel(Application application) {
        super(application);
        // The database and the recording directory are fetched once, at construction, from the App
        // singleton and reused by every call.
        database = App.getInstance().getDatabase();
        recordDir = App.getInstance().getRecordDir();
    }

    /**
     * 计算缓存大小
     */
    public void calculateCacheSize() {
        // Directory walking is blocking disk work, so it runs on the io scheduler; the result is
        // observed on the main thread, where setValue is allowed.
        disposables.add(Single.fromCallable(() -> {
                    long cacheSize = 0;

                    // 计算应用缓存目录大小
                    File cacheDir = getApplication().getCacheDir();
                    cacheSize += getDirSize(cacheDir);

                    // 计算外部缓存目录大小
                    File externalCacheDir = getApplication().getExternalCacheDir();
                    // getExternalCacheDir can return null when shared storage is unavailable; that
                    // part is then skipped and counts as zero.
                    if (externalCacheDir != null) {
                        cacheSize += getDirSize(externalCacheDir);
                    }

                    // 计算录音目录大小
                    cacheSize += getDirSize(recordDir);

                    return Utils.formatBytes(cacheSize, 2);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sizeStr -> _cacheSize.setValue(sizeStr),
                        e -> {
                            // On any failure the size text falls back to the literal 0MB and the
                            // exception message is sent through errorEvent.
                            _cacheSize.setValue("0MB");
                            _errorEvent.setValue(e.getMessage());
                        }
                ));
    }

    /**
     * 清理所有缓存
     */
    public void cleanAllCache() {
        // setValue runs synchronously, so this method must be called on the main thread; both the
        // success and error branches set loading back to false.
        _loading.setValue(true);

        disposables.add(Single.fromCallable(() -> {
                    boolean success = true;

                    // 清理应用缓存目录
                    File cacheDir = getApplication().getCacheDir();
                    // deleteDir removes a directory's contents but leaves the directory itself, so
                    // the cache and recording folders still exist for later writes.
                    success &= deleteDir(cacheDir);

                    // 清理外部缓存目录
                    File externalCacheDir = getApplication().getExternalCacheDir();
                    if (externalCacheDir != null) {
                        success &= deleteDir(externalCacheDir);
                    }

                    // 清理录音目录
                    success &= deleteDir(recordDir);

                    // 清理数据库
                    database.recordDao().clear();
                    // The table clearing runs after the file deletion on the same io thread, so
                    // database work also stays off the main thread.
                    database.folderDao().clear();

                    return success;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> {
                            // The emitted boolean is not read here; any normal completion fires
                            // cleanSuccessEvent, while an exception from file or database work
                            // takes the error branch.
                            _loading.setValue(false);
                            _cleanSuccessEvent.call();
                        },
                        e -> {
                            _loading.setValue(false);
                            _errorEvent.setValue(e.getMessage());
                        }
                ));
    }

    /**
     * 获取目录大小
     */
    private long getDirSize(File dir) {
        // Sums file lengths recursively. A null or missing directory, or one whose listFiles
        // returns null, adds 0. Example: a folder with a 100-byte file and a subfolder holding a
        // 50-byte file gives 150.
        long size = 0;
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 删除目录
     */
    private boolean deleteDir(File dir) {
        // Only the top level is handled here: subfolders go to deleteDirRecursively and plain
        // files are deleted directly. A plain file passed as dir has null listFiles, so nothing
        // happens.
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 递归删除目录
     */
    private void deleteDirRecursively(File dir) {
        // Children are removed first because File.delete cannot remove a directory that still has
        // entries; the folder itself is deleted last.
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
            dir.delete();
        }
    }


    @Override
    protected void onCleared() {
        disposables.clear();
    }
}

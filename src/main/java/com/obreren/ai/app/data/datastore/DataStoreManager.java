/*
 * Keeps the signed-in user and app preferences in one Preferences DataStore exposed through
 * RxJava. Each getter maps the data Flowable, which emits again on every change, and substitutes a
 * default when the key is absent. Each setter runs updateDataAsync, copies the snapshot into a
 * mutable one, edits it and returns it as the new state. The single instance from getInstance
 * subscribes to the user stream at construction to cache the token read by getAccessToken. List
 * values are stored as one comma-joined string.
 */
package com.obreren.ai.app.data.datastore;

import android.content.Context;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava3.RxDataStore;

import com.google.gson.Gson;
import com.obreren.ai.app.data.entity.User;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import timber.log.Timber;

public class DataStoreManager {
  private static final String DATASTORE_NAME = "app_settings";
  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile DataStoreManager instance;
  private static final Preferences.Key<String> KEY_USER_JSON = PreferencesKeys.stringKey("user_json");
  private static final Preferences.Key<String> KEY_SEARCH_HISTORY = PreferencesKeys.stringKey("search_history");
  private static final Preferences.Key<Boolean> KEY_HOME_GUIDE = PreferencesKeys.booleanKey("home_guide");
  private static final Preferences.Key<Integer> KEY_MEMBER_LEVEL = PreferencesKeys.intKey("key_member_level");
  private static final Preferences.Key<Boolean> KEY_AUTO_TRANSFER = PreferencesKeys.booleanKey("auto_transfer");
  private static final Preferences.Key<Boolean> KEY_WIFI_ONLY = PreferencesKeys.booleanKey("wifi_only");
  private static final Preferences.Key<Boolean> KEY_INDUSTRY_SHOWN = PreferencesKeys.booleanKey("industry_shown");
  private static final Preferences.Key<String> KEY_INDUSTRY_LABEL = PreferencesKeys.stringKey("industry_label");
  private static final Preferences.Key<String> KEY_RECENT_ASSIGNEES = PreferencesKeys.stringKey("recent_assignees");
  private static final Preferences.Key<Boolean> KEY_TRAN_GUIDE = PreferencesKeys.booleanKey("tran_guide");

  private final RxDataStore<Preferences> dataStore;
  private final Gson gson = new Gson();
  private final Disposable disposable;
  /**
   * Last token from the constructor's subscription; null until the first user value arrives.
   */
  private String accessToken;

  /**
   * The application context keeps the singleton from holding an Activity. The subscription lives
   * as long as this object and is disposed in finalize.
   */
  private DataStoreManager(Context context) {
    this.dataStore = new RxPreferenceDataStoreBuilder(context.getApplicationContext(), DATASTORE_NAME)
        .build();
    disposable = getUser()
        .subscribe(
            u -> {
              accessToken = u.accessToken;
            },
            err -> {
              Timber.e(err, "Error observing user token and id");
            }
        );
  }

  @Override
  protected void finalize() throws Throwable {
    disposable.dispose();
    super.finalize();
  }

  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static DataStoreManager getInstance(Context context) {
    if (instance == null) {
      synchronized (DataStoreManager.class) {
        if (instance == null) {
          instance = new DataStoreManager(context);
        }
      }
    }
    return instance;
  }

  private Flowable<String> getAccessTokenRx() {
    return getUser().map(data -> {
      // A stored user without a token yields an empty string, never null.
      if (data.accessToken == null) {
        return "";
      } else {
        return data.accessToken;
      }
    });
  }

  /**
   * Returns the cached token without waiting. While the cache is still null, it blocks the calling
   * thread until the user stream's first value, and it does so on every call if the stored token
   * itself is null.
   */
  public String getAccessToken() {
    String token = accessToken;
    if (token == null) {
      return getAccessTokenRx().blockingFirst();
    } else {
      return token;
    }
  }

  /**
   * 持久化（保存或清除）当前的用户信息。
   *
   * <p>此方法会覆盖先前存储的所有用户数据。如果提供的 {@code user} 对象为 null，
   * 则会移除存储的用户信息，从而有效地从持久存储中删除该用户。</p>
   *
   * @param user 要保存的 {@link User} 对象。传递 null 以清除已保存的用户。
   * @return 一个 {@link Single}，它会发出更新后的 {@link Preferences} 对象，
   *         或在事务失败时发出一个 {@link Throwable}。
   */
  public Single<Preferences> saveUser(User user) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      if (user == null) {
        mutablePrefs.remove(KEY_USER_JSON);
      } else {
        String userJson = gson.toJson(user);
        mutablePrefs.set(KEY_USER_JSON, userJson);
      }
      // Returning the edited copy makes it the stored state; every setter below follows this
      // pattern.
      return Single.just(mutablePrefs);
    });
  }

  /**
   * 获取当前用户的响应式流。
   *
   * <p>无论何时用户数据发生变化，都会发出新的 {@link User} 对象。如果之前未保存用户数据，
   * 则会发出一个字段均为空的用户。</p>
   *
   * @return 一个 {@link Flowable}，用于提供 {@link User} 对象流。
   */
  public Flowable<User> getUser() {
    return dataStore.data()
        .map(prefs -> {
          String userJson = prefs.get(KEY_USER_JSON);
          if (userJson == null) {
            // With no saved user, a placeholder with empty strings and false is emitted instead of
            // null.
            return new User("", "", "", "", "", "", false);
          }
          // Fields absent from the stored JSON come back as Java defaults, such as null strings.
          return gson.fromJson(userJson, User.class);
        });
  }

  /**
   * Null removes the key, so getMemberLevel falls back to 1.
   */
  public Single<Preferences> saveMemberLevel(Integer level) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      if (level == null) {
        mutablePrefs.remove(KEY_MEMBER_LEVEL);
      } else {
        mutablePrefs.set(KEY_MEMBER_LEVEL, level);
      }
      return Single.just(mutablePrefs);
    });
  }

  public Flowable<Integer> getMemberLevel() {
    return dataStore.data()
        .map(prefs -> {
      Integer memberLevel = prefs.get(KEY_MEMBER_LEVEL);
      // Defaults to level 1 when never saved or after removal.
      return memberLevel == null ? 1 : memberLevel;
    });
  }

  /**
   * Null removes the key, which getGuide then reads as false.
   */
  public Single<Preferences> saveGuide(Boolean isFirstLaunch) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      if (isFirstLaunch == null) {
        mutablePrefs.remove(KEY_HOME_GUIDE);
      } else {
        mutablePrefs.set(KEY_HOME_GUIDE, isFirstLaunch);
      }
      return Single.just(mutablePrefs);
    });
  }

  public Flowable<Boolean> getGuide() {
    return dataStore.data()
        .map(prefs -> {
          Boolean isFirstLaunch = prefs.get(KEY_HOME_GUIDE);
          return isFirstLaunch != null && isFirstLaunch;
        });
  }

  /**
   * 保存转写页新手引导标记，与首页引导 KEY_HOME_GUIDE 独立。<br>
   *
   * @param isDone true 表示已完成或不再需要展示引导，null 表示清除
   * @return Single，完成或错误对应发射结果
   */
  public Single<Preferences> saveTranGuide(Boolean isDone) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      if (isDone == null) {
        mutablePrefs.remove(KEY_TRAN_GUIDE);
      } else {
        mutablePrefs.set(KEY_TRAN_GUIDE, isDone);
      }
      return Single.just(mutablePrefs);
    });
  }

  /**
   * 查询转写页新手引导是否已完成。<br>
   * 从未写入该 key 时返回 false。<br>
   *
   * @return Flowable 发射引导是否已完成的标记
   */
  public Flowable<Boolean> getTranGuide() {
    return dataStore.data()
        .map(prefs -> {
          Boolean isDone = prefs.get(KEY_TRAN_GUIDE);
          return isDone != null && isDone;
        });
  }

  /**
   * 获取搜索历史记录列表。
   *
   * <p>从持久化存储中读取逗号分隔的搜索历史字符串。若不存在则返回空列表。</p>
   *
   * @return Flowable 发射搜索历史记录列表
   */
  public Flowable<List<String>> getSearchHistory() {
    return dataStore.data()
        .map(prefs -> {
          String history = prefs.get(KEY_SEARCH_HISTORY);
          // Empty pieces are filtered because addToSearchHistory can store them.
          if (history == null || history.isEmpty()) {
            return Collections.emptyList();
          }
          return Arrays.stream(history.split(","))
              .filter(s -> !s.isEmpty())
              .collect(Collectors.toList());
        });
  }

  /**
   * 添加搜索记录关键词到历史中。
   *
   * <p>将新的关键词加入搜索历史集合中，并以逗号分隔的方式存储到 DataStore 中。</p>
   *
   * @param query 搜索关键词
   * @return 操作完成的 Single，发出处理后的 DataStore 偏好设置
   */
  public Single<Preferences> addToSearchHistory(String query) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      String existingHistory = prefs.get(KEY_SEARCH_HISTORY);
      if (existingHistory == null) {
        existingHistory = "";
      }

      // Splitting an empty history yields one empty string, so a first query q stores the set of
      // "" and q, joined as ",q" or "q,"; getSearchHistory drops the empty piece. A query that
      // contains a comma is read back as separate entries.
      Set<String> historySet = new HashSet<>(Arrays.asList(existingHistory.split(",")));

      if (historySet.add(query)) { // only add if it's new to avoid rewriting
        // Order follows HashSet iteration, so stored entries are in neither insertion nor recency
        // order.
        String newHistory = String.join(",", historySet);
        mutablePrefs.set(KEY_SEARCH_HISTORY, newHistory);
      }

      return Single.just(mutablePrefs);
    });
  }

  /**
   * 从搜索历史中删除单条记录。
   *
   * @param query 要删除的搜索关键词
   * @return 包含结果的 {@link Single}。
   */
  public Single<Preferences> removeFromSearchHistory(String query) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      String existingHistory = prefs.get(KEY_SEARCH_HISTORY);

      if (existingHistory != null) {
        Set<String> historySet = new HashSet<>(Arrays.asList(existingHistory.split(",")));
        // Nothing is written when the query is absent. Removing the last entry a from "a" stores
        // an empty string, which reads back as an empty list.
        if (historySet.remove(query)) {
          String newHistory = String.join(",", historySet);
          mutablePrefs.set(KEY_SEARCH_HISTORY, newHistory);
        }
      }
      return Single.just(mutablePrefs);
    });
  }

  /**
   * 清除所有搜索历史记录。
   *
   * @return 包含结果的 {@link Single}。
   */
  public Single<Preferences> clearSearchHistory() {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      // Only the history key is removed; other settings stay.
      mutablePrefs.remove(KEY_SEARCH_HISTORY);
      return Single.just(mutablePrefs);
    });
  }

  /**
   * 查询行业引导是否已完成。<br>
   * @return Flowable 发射引导是否已完成的标记
   */
  public Flowable<Boolean> isIndustryShown() {
    // Reads false until setIndustryShown runs; only clearAll resets it here.
    return dataStore.data().map(pref -> {
      Boolean shown = pref.get(KEY_INDUSTRY_SHOWN);
      return shown != null && shown;
    });
  }

  /**
   * 保存行业引导已完成 flag。
   */
  public Single<Preferences> setIndustryShown() {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutable = prefs.toMutablePreferences();
      mutable.set(KEY_INDUSTRY_SHOWN, true);
      return Single.just(mutable);
    });
  }

  /**
   * 保存同步相关的三个偏好项。
   */
  public Single<Preferences> saveSyncPrefs(boolean autoTransfer, boolean wifiOnly, String industryLabel) {
    // All three values change in one update, so readers never see only some of them.
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutable = prefs.toMutablePreferences();
      mutable.set(KEY_AUTO_TRANSFER, autoTransfer);
      mutable.set(KEY_WIFI_ONLY, wifiOnly);
      mutable.set(KEY_INDUSTRY_LABEL, industryLabel);
      return Single.just(mutable);
    });
  }

  /** 保存WLAN批量同步偏好。 */
  public Single<Preferences> saveWifiOnly(boolean wifiOnly) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutable = prefs.toMutablePreferences();
      mutable.set(KEY_WIFI_ONLY, wifiOnly);
      return Single.just(mutable);
    });
  }

  /** 保存录音自动转换偏好。 */
  public Single<Preferences> saveAutoTransfer(boolean autoTransfer) {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutable = prefs.toMutablePreferences();
      mutable.set(KEY_AUTO_TRANSFER, autoTransfer);
      return Single.just(mutable);
    });
  }

  /** 读取WLAN批量同步偏好。 */
  public Flowable<Boolean> getWifiOnly() {
    // Both sync flags read false until saved.
    return dataStore.data().map(pref -> {
      Boolean val = pref.get(KEY_WIFI_ONLY);
      return val != null && val;
    });
  }

  /** 读取录音自动转换偏好。 */
  public Flowable<Boolean> getAutoTransfer() {
    return dataStore.data().map(pref -> {
      Boolean val = pref.get(KEY_AUTO_TRANSFER);
      return val != null && val;
    });
  }

  public Flowable<String> getIndustryLabel() {
    return dataStore.data().map(pref -> {
      String label = pref.get(KEY_INDUSTRY_LABEL);
      return label == null ? "" : label;
    });
  }

  /** 最近录音人，获取列表（新人在前），最多50条 */
  public Flowable<List<String>> getRecentAssignees() {
    // Names come back in stored order, which addRecentAssignee keeps newest first.
    return dataStore.data().map(prefs -> {
      String raw = prefs.get(KEY_RECENT_ASSIGNEES);
      if (raw == null || raw.isEmpty()) return Collections.emptyList();
      return Arrays.stream(raw.split(","))
          .filter(s -> !s.isEmpty())
          .collect(Collectors.toList());
    });
  }

  public Single<Preferences> addRecentAssignee(String name) {
    // Blank names fail before the store is touched, returning an error Single instead of throwing.
    if (name == null || name.trim().isEmpty()) return Single.error(new IllegalArgumentException("Name cannot be empty"));
    final String nameTrimmed = name.trim();
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutable = prefs.toMutablePreferences();
      String raw = prefs.get(KEY_RECENT_ASSIGNEES);
      List<String> list = new ArrayList<>();
      if (raw != null && !raw.isEmpty()) list.addAll(Arrays.asList(raw.split(",")));
      // Moves an existing name to the front: with "b,a" stored, adding a gives "a,b". Only the
      // first match is removed, and after insertion the list is cut to 50, dropping the oldest.
      list.remove(nameTrimmed);
      list.add(0, nameTrimmed);
      if (list.size() > 50) list = list.subList(0, 50);
      mutable.set(KEY_RECENT_ASSIGNEES, String.join(",", list));
      return Single.just(mutable);
    });
  }

  /**
   * Removes every key, including the user JSON, so getUser then emits the empty placeholder and
   * the cached token is refreshed from it.
   */
  public Single<Preferences> clearAll() {
    return dataStore.updateDataAsync(prefs -> {
      MutablePreferences mutablePrefs = prefs.toMutablePreferences();
      mutablePrefs.clear();
      return Single.just(mutablePrefs);
    });
  }
}

/*
 * Applies the app's chosen language through AppCompatDelegate and derives date pattern strings and
 * an Accept-Language value from the resulting locale. setLocale is the write path: it stores the
 * per-app locale list, aligns the JVM default locale, rebuilds the cached patterns and then resets
 * formatters in DateUtils and Utils. The pattern fields are shared static state. The getters fill
 * them lazily, all four from one locale, when setLocale has not yet run. getLocalizedContext lets
 * code outside an Activity resolve strings in the chosen language.
 */
package com.obreren.ai.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

public class LocaleUtils {
    /**
     * initializeDatePatterns writes all four patterns together, so a null localeDatePattern means
     * none of them are set yet.
     */
    private static String localeDatePattern;
    private static String localeDateTimePattern;
    private static String localeDateTimeSecondsPattern;
    private static String localeDateWeekPattern;

    public static Context getLocalizedContext(Context context) {
        LocaleListCompat applicationLocales = AppCompatDelegate.getApplicationLocales();
        // An empty application locale list means the app follows the system, and the context is
        // returned unchanged.
        if (!applicationLocales.isEmpty() && applicationLocales.get(0) != null) {
            // The current configuration is copied so that only the locale differs and the source
            // context's configuration is left as it was.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(applicationLocales.get(0));
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static void setLocale(String localeName) {
        LocaleListCompat localeListCompat;
        // The literal "system" becomes an empty list, which AppCompat treats as following the
        // device; any other value is parsed as BCP 47 language tags, e.g. "de-DE".
        if (TextUtils.equals("system", localeName)) {
            localeListCompat = LocaleListCompat.getEmptyLocaleList();
        } else {
            localeListCompat = LocaleListCompat.forLanguageTags(localeName);
        }
        AppCompatDelegate.setApplicationLocales(localeListCompat);
        if (localeListCompat.isEmpty()) {
            // Resources.getSystem() reflects the device configuration, not the app override, so
            // this restores the device locale after an earlier explicit choice changed the JVM
            // default.
            Locale systemLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            if (systemLocale != null) {
                Locale.setDefault(systemLocale);
            }
        }
        // For an empty list this falls through to getAdjustedDefault and then to
        // Locale.getDefault(), which the step above may just have reset.
        Locale locale = getConfiguredLocale(localeListCompat);
        // The JVM default locale follows an explicit choice. With "system" it is reset to the
        // device locale.
        if (!localeListCompat.isEmpty()) {
            Locale.setDefault(locale);
        }
        // The patterns must be rebuilt here, because the lazy getters only fill them while they
        // are null and would otherwise keep the previous language's patterns.
        initializeDatePatterns(locale);

        DateUtils.clearCachedFormatters();
        Utils.newFormatter();
    }

    public static String getLocaleDatePattern() {
        if (localeDatePattern == null) {
            initializeDatePatterns(getConfiguredLocale(AppCompatDelegate.getApplicationLocales()));
        }
        return localeDatePattern;
    }

    public static String getLocaleDateTimeSecondsPattern() {
        ensureDatePatternsInitialized();
        return localeDateTimeSecondsPattern;
    }

    public static String getLocaleDateTimePattern() {
        ensureDatePatternsInitialized();
        return localeDateTimePattern;
    }

    public static String getLocaleDateWeekPattern() {
        ensureDatePatternsInitialized();
        return localeDateWeekPattern;
    }

    private static void ensureDatePatternsInitialized() {
        if (localeDatePattern == null) {
            initializeDatePatterns(getConfiguredLocale(AppCompatDelegate.getApplicationLocales()));
        }
    }

    private static void initializeDatePatterns(Locale locale) {
        localeDatePattern = getDatePattern(locale);
        // Each derived pattern appends a fixed 24-hour time or the weekday to the date part; for
        // en-US that gives "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm" and "MM/dd/yyyy E".
        localeDateTimeSecondsPattern = localeDatePattern + " HH:mm:ss";
        localeDateTimePattern = localeDatePattern + " HH:mm";
        localeDateWeekPattern = localeDatePattern + " E";
    }

    private static Locale getConfiguredLocale(LocaleListCompat localeListCompat) {
        // Fallback order: the first app locale, then the first entry of the adjusted default list,
        // then the JVM default.
        if (!localeListCompat.isEmpty() && localeListCompat.get(0) != null) {
            return localeListCompat.get(0);
        }
        LocaleListCompat currentLocales = LocaleListCompat.getAdjustedDefault();
        if (!currentLocales.isEmpty() && currentLocales.get(0) != null) {
            return currentLocales.get(0);
        }
        return Locale.getDefault();
    }

    private static String getDatePattern(Locale locale) {
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // Only US, or English with no country, is month-first, so en-GB gets "dd/MM/yyyy".
        // Chinese, Japanese or Korean language or country is year-first, e.g. zh-HK gives
        // "yyyy/MM/dd". Everything else, such as de or es-ES, is day-first.
        if ("US".equals(country) || ("en".equals(language) && country.isEmpty())) {
            return "MM/dd/yyyy";
        }
        if ("CN".equals(country) || "TW".equals(country) || "JP".equals(country) || "KR".equals(country) ||
            "zh".equals(language) || "ja".equals(language) || "ko".equals(language)) {
            return "yyyy/MM/dd";
        }
        return "dd/MM/yyyy";
    }

    public static String getAcceptLanguage() {
        LocaleListCompat localeListCompat = AppCompatDelegate.getApplicationLocales();
        // A null first entry is treated the same as an empty list.
        Locale locale = !localeListCompat.isEmpty() ? localeListCompat.get(0) : null;
        if (locale == null) {
            LocaleListCompat systemLocales = LocaleListCompat.getAdjustedDefault();
            locale = !systemLocales.isEmpty() ? systemLocales.get(0) : null;
        }
        return normalizeAcceptLanguage(locale);
    }

    private static String normalizeAcceptLanguage(@Nullable Locale locale) {
        if (locale == null) {
            return "en";
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "en";
        }
        // Only these six languages pass through, lowercased and without region, so zh-TW yields
        // "zh"; others such as "fr", and a missing locale, yield "en".
        switch (language.toLowerCase(Locale.ROOT)) {
            case "zh":
            case "en":
            case "de":
            case "es":
            case "ko":
            case "ja":
                return language.toLowerCase(Locale.ROOT);
            default:
                return "en";
        }
    }
}

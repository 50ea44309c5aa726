/*
 * Builds a Context whose configuration follows the app's language preference. A stored "zh" or
 * "en" forces that locale. Any other value, including the default "auto", keeps the system locales
 * on API 24+ and appends a Chinese locale when none is present. applyLocale is the single place
 * that writes a chosen locale into a Configuration.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public abstract class LocaleUtils2 {
    public static final Locale CHINESE_LOCALE;

    static {
        Locale locale;
        // On API 21+ the Chinese locale comes from LocaleUtils and must be non-null. On older
        // releases it is built directly from language and country codes.
        if (Build.VERSION.SDK_INT >= 21) {
            Locale chineseLocale = LocaleUtils.chineseLocale();
            UtilsKt.checkNotNull(chineseLocale);
            locale = chineseLocale;
        } else {
            locale = new Locale("zh", "CN");
        }
        CHINESE_LOCALE = locale;
    }

    public static void applyLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList;
            // LocaleList rejects duplicate entries, so a Chinese request yields a single-entry
            // list instead of the pair with the Chinese fallback.
            if (UtilsKt.areEqual(locale, CHINESE_LOCALE)) {
                Locale[] singleLocale = {CHINESE_LOCALE};
                localeList = new LocaleList(singleLocale[0]);
            } else {
                Locale[] localePair = {locale, CHINESE_LOCALE};
                localeList = new LocaleList(localePair[0], localePair[1]);
            }
            configuration.setLocales(localeList);
            return;
        }
        // Below API 24 only one locale can be set, so no Chinese fallback is added.
        configuration.setLocale(locale);
    }

    public static Context wrapContext(Context context) {
        UtilsKt.checkParameterIsNotNull("context", context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // A missing key and a null stored value are both treated as "auto".
        String string = sharedPreferences.getString("app_language", "auto");
        if (string == null) {
            string = "auto";
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (string.equals("zh")) {
            applyLocale(configuration, CHINESE_LOCALE);
        } else if (string.equals("en")) {
            Locale english = Locale.ENGLISH;
            UtilsKt.checkNotNullParam("ENGLISH", english);
            applyLocale(configuration, english);
        } else if (Build.VERSION.SDK_INT >= 24) {
            LocaleList systemLocales = configuration.getLocales();
            UtilsKt.checkNotNullParam("getLocales(...)", systemLocales);
            // Nothing changes when the list is empty or its first locale is already Chinese.
            // Otherwise the locales are copied in order, for example [fr, de] becomes [fr, de,
            // zh-CN], while [en, zh-TW] stays as it is because a "zh" language is already present.
            if (!systemLocales.isEmpty() && !UtilsKt.areEqual(systemLocales.get(0).getLanguage(), "zh")) {
                IntRange exclusiveRange = UtilsKt.exclusiveRange(0, systemLocales.size());
                Collection locales = new ArrayList(CollectionUtils.collectionSizeOrDefault(exclusiveRange, 10));
                Iterator it = exclusiveRange.iterator();
                while (it.hasNext()) {
                    locales.add(systemLocales.get(((IntIterator) it).nextInt()));
                }
                ArrayList localeList = CollectionUtils.toArrayList(locales);
                boolean hasChinese = false;
                if (!localeList.isEmpty()) {
                    int size = localeList.size();
                    int i = 0;
                    while (true) {
                        if (i >= size) {
                            break;
                        }
                        Object obj = localeList.get(i);
                        i++;
                        if (UtilsKt.areEqual(((Locale) obj).getLanguage(), "zh")) {
                            hasChinese = true;
                            break;
                        }
                    }
                }
                // Keep Chinese available as a fallback behind the system locales
                if (!hasChinese) {
                    localeList.add(CHINESE_LOCALE);
                }
                Object[] array = localeList.toArray(new Locale[0]);
                configuration.setLocales(new LocaleList(Arrays.copyOf((Locale[]) array, array.length)));
            }
        }
        // Works on a copy of the resources configuration, so the incoming context is not modified.
        Context configuredContext = context.createConfigurationContext(configuration);
        UtilsKt.checkNotNullParam("createConfigurationContext(...)", configuredContext);
        return configuredContext;
    }
}

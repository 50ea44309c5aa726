/*
 * Applies one add or remove edit to a TitleShieldPlugin's filter lists, with kind choosing both
 * the list and the operation. The whole config is saved through saveConfig only when a list
 * actually changed. Kinds 0, 6 and 10 add to articleKeywords, homeKeywords and homeTagKeywords,
 * rejecting blank values and sameText duplicates. Kinds 1, 4 and 8 add to homeTagRegex,
 * articleRegex and homeRegex, rejecting blanks, exact duplicates and patterns that fail to
 * compile. Kinds 3 and 7 and the default remove keywords through removeAllMatching; kinds 2, 5 and
 * 9 remove an exact regex string.
 */
package app.core;

import android.content.SharedPreferences;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Edits one of the five filter lists in the store's config, chosen by kind, and writes the config
 * back through the given preferences. Every branch returns MediaHelper.UNIT whatever the outcome.
 */
public final class PrefsFilterAction implements ValueTransform {
    /**
     * Selects the branch in invoke: 0 to 10 each name one edit, and any other value falls through
     * to removal from homeTagKeywords.
     */
    public final int kind;
    /**
     * Its config lists are changed in place, and the same config object is then handed back to
     * saveConfig.
     */
    public final TitleShieldPlugin store;
    public final SharedPreferences preferences;

    public PrefsFilterAction(TitleShieldPlugin titleShieldPlugin, SharedPreferences sharedPreferences, int kind) {
        this.kind = kind;
        this.store = titleShieldPlugin;
        this.preferences = sharedPreferences;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean found;
        boolean isNew;
        switch (this.kind) {
            case 0:
                String trim = StringUtils.checkedTrim((String) obj, "it", (String) obj);
                // The value from checkedTrim must be non-empty; blank input changes nothing and
                // saves nothing.
                if (trim.length() > 0) {
                    TitleShieldPlugin titleShieldPlugin = this.store;
                    List list = titleShieldPlugin.config.articleKeywords;
                    // The duplicate test uses StringUtils3.sameText rather than equals and stops
                    // at the first match; an empty list means any non-blank keyword is new.
                    if (list != null && (!list.isEmpty())) {
                        Iterator it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                found = false;
                                break;
                            }
                            if (StringUtils3.sameText((String) it.next(), trim)) {
                                found = true;
                                break;
                            }
                        }
                        isNew = !found;
                    } else {
                        isNew = true;
                    }
                    // Saving happens only after an addition, so a duplicate leaves the stored
                    // preferences untouched.
                    if (isNew) {
                        titleShieldPlugin.config.articleKeywords.add(trim);
                        TitleShieldConfig titleShieldConfig = titleShieldPlugin.config;
                        titleShieldPlugin.saveConfig(this.preferences, titleShieldConfig);
                    }
                }
                return MediaHelper.UNIT;
            case 1:
                SharedPreferences sharedPreferences = this.preferences;
                String trim2 = StringUtils.checkedTrim((String) obj, "it", (String) obj);
                if (trim2.length() > 0) {
                    TitleShieldPlugin titleShieldPlugin2 = this.store;
                    // Regex lists reject duplicates by exact contains, unlike the sameText test on
                    // keyword lists.
                    if (!titleShieldPlugin2.config.homeTagRegex.contains(trim2)) {
                        try {
                            // Compiling validates the pattern. An invalid one such as "a(b" throws
                            // PatternSyntaxException, the catch absorbs it, and neither the list
                            // nor the stored config changes.
                            UtilsKt.checkNotNullParam("compile(...)", Pattern.compile(trim2));
                            titleShieldPlugin2.config.homeTagRegex.add(trim2);
                            titleShieldPlugin2.saveConfig(sharedPreferences, titleShieldPlugin2.config);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                return MediaHelper.UNIT;
            case 2:
                String str = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str);
                TitleShieldPlugin titleShieldPlugin3 = this.store;
                // Removal needs an exact equals match and drops a single entry; saving is skipped
                // when nothing was removed.
                if (titleShieldPlugin3.config.homeTagRegex.remove(str)) {
                    TitleShieldConfig titleShieldConfig2 = titleShieldPlugin3.config;
                    titleShieldPlugin3.saveConfig(this.preferences, titleShieldConfig2);
                }
                return MediaHelper.UNIT;
            case 3:
                String str2 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str2);
                TitleShieldPlugin titleShieldPlugin4 = this.store;
                // Keyword removal goes through removeAllMatching with a HistoryComparator built
                // from the value; the config is saved only when that call reports a removal.
                if (CollectionUtilsKt.removeAllMatching(titleShieldPlugin4.config.articleKeywords, new HistoryComparator(str2, 6))) {
                    TitleShieldConfig titleShieldConfig3 = titleShieldPlugin4.config;
                    titleShieldPlugin4.saveConfig(this.preferences, titleShieldConfig3);
                }
                return MediaHelper.UNIT;
            case 4:
                String str3 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str3);
                TitleShieldPlugin titleShieldPlugin5 = this.store;
                // Calling getClass throws NullPointerException if store is null, before any work
                // is done.
                titleShieldPlugin5.getClass();
                SharedPreferences sharedPreferences2 = this.preferences;
                UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences2);
                // This branch trims with StringUtils2.trim instead of checkedTrim, but applies the
                // same blank and exact-duplicate checks before compiling.
                String pattern = StringUtils2.trim(str3).toString();
                if (pattern.length() > 0 && !titleShieldPlugin5.config.articleRegex.contains(pattern)) {
                    try {
                        UtilsKt.checkNotNullParam("compile(...)", Pattern.compile(pattern));
                        titleShieldPlugin5.config.articleRegex.add(pattern);
                        titleShieldPlugin5.saveConfig(sharedPreferences2, titleShieldPlugin5.config);
                    } catch (Exception e2) {
                        e2.getMessage();
                    }
                }
                return MediaHelper.UNIT;
            case 5:
                String str4 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str4);
                TitleShieldPlugin titleShieldPlugin6 = this.store;
                titleShieldPlugin6.getClass();
                SharedPreferences sharedPreferences3 = this.preferences;
                UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences3);
                // Exact-match removal, as in kinds 2 and 9.
                if (titleShieldPlugin6.config.articleRegex.remove(str4)) {
                    titleShieldPlugin6.saveConfig(sharedPreferences3, titleShieldPlugin6.config);
                }
                return MediaHelper.UNIT;
            case 6:
                String trim3 = StringUtils.checkedTrim((String) obj, "it", (String) obj);
                if (trim3.length() > 0) {
                    TitleShieldPlugin titleShieldPlugin7 = this.store;
                    ArrayList arrayList = titleShieldPlugin7.config.homeKeywords;
                    boolean isNewHome = true;
                    // Same sameText duplicate scan as kind 0, written as an indexed loop;
                    // isNewHome starts true, so an empty list counts as no match.
                    if (arrayList != null && (!arrayList.isEmpty())) {
                        int size = arrayList.size();
                        int i = 0;
                        while (true) {
                            if (i >= size) {
                                break;
                            }
                            if (StringUtils3.sameText((String) arrayList.get(i), trim3)) {
                                isNewHome = false;
                                break;
                            }
                            i++;
                        }
                    }
                    if (isNewHome) {
                        titleShieldPlugin7.config.homeKeywords.add(trim3);
                        TitleShieldConfig titleShieldConfig4 = titleShieldPlugin7.config;
                        titleShieldPlugin7.saveConfig(this.preferences, titleShieldConfig4);
                    }
                }
                return MediaHelper.UNIT;
            case 7:
                String str5 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str5);
                TitleShieldPlugin titleShieldPlugin8 = this.store;
                // Same removeAllMatching step as kind 3, applied to homeKeywords.
                if (CollectionUtilsKt.removeAllMatching(titleShieldPlugin8.config.homeKeywords, new HistoryComparator(str5, 8))) {
                    TitleShieldConfig titleShieldConfig5 = titleShieldPlugin8.config;
                    titleShieldPlugin8.saveConfig(this.preferences, titleShieldConfig5);
                }
                return MediaHelper.UNIT;
            case 8:
                SharedPreferences sharedPreferences4 = this.preferences;
                String trim4 = StringUtils.checkedTrim((String) obj, "it", (String) obj);
                if (trim4.length() > 0) {
                    TitleShieldPlugin titleShieldPlugin9 = this.store;
                    if (!titleShieldPlugin9.config.homeRegex.contains(trim4)) {
                        try {
                            // homeRegex entries are validated by compiling, as in kinds 1 and 4.
                            UtilsKt.checkNotNullParam("compile(...)", Pattern.compile(trim4));
                            titleShieldPlugin9.config.homeRegex.add(trim4);
                            titleShieldPlugin9.saveConfig(sharedPreferences4, titleShieldPlugin9.config);
                        } catch (Exception e3) {
                            e3.getMessage();
                        }
                    }
                }
                return MediaHelper.UNIT;
            case 9:
                String str6 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str6);
                TitleShieldPlugin titleShieldPlugin10 = this.store;
                // Exact-match removal from homeRegex; the config is saved only if an entry was
                // actually removed.
                if (titleShieldPlugin10.config.homeRegex.remove(str6)) {
                    TitleShieldConfig titleShieldConfig6 = titleShieldPlugin10.config;
                    titleShieldPlugin10.saveConfig(this.preferences, titleShieldConfig6);
                }
                return MediaHelper.UNIT;
            case 10:
                String trim5 = StringUtils.checkedTrim((String) obj, "it", (String) obj);
                if (trim5.length() > 0) {
                    TitleShieldPlugin titleShieldPlugin11 = this.store;
                    ArrayList arrayList2 = titleShieldPlugin11.config.homeTagKeywords;
                    boolean isNewTag = true;
                    // Same duplicate scan as kind 6, checked against homeTagKeywords.
                    if (arrayList2 != null && (!arrayList2.isEmpty())) {
                        int size2 = arrayList2.size();
                        int i2 = 0;
                        while (true) {
                            if (i2 >= size2) {
                                break;
                            }
                            if (StringUtils3.sameText((String) arrayList2.get(i2), trim5)) {
                                isNewTag = false;
                                break;
                            }
                            i2++;
                        }
                    }
                    if (isNewTag) {
                        titleShieldPlugin11.config.homeTagKeywords.add(trim5);
                        TitleShieldConfig titleShieldConfig7 = titleShieldPlugin11.config;
                        titleShieldPlugin11.saveConfig(this.preferences, titleShieldConfig7);
                    }
                }
                return MediaHelper.UNIT;
            // Reached by kind 11 and by any kind not listed above.
            default:
                String str7 = (String) obj;
                UtilsKt.checkParameterIsNotNull("it", str7);
                TitleShieldPlugin titleShieldPlugin12 = this.store;
                // Same removeAllMatching step as kinds 3 and 7, applied to homeTagKeywords.
                if (CollectionUtilsKt.removeAllMatching(titleShieldPlugin12.config.homeTagKeywords, new HistoryComparator(str7, 7))) {
                    TitleShieldConfig titleShieldConfig8 = titleShieldPlugin12.config;
                    titleShieldPlugin12.saveConfig(this.preferences, titleShieldConfig8);
                }
                return MediaHelper.UNIT;
        }
    }
}

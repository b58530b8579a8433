/*
 * Helpers about installed apps and home-screen setup. getLaunchableApps asks the package manager
 * for launcher activities and builds one AppEntry per package, reusing entries from a shared cache
 * when nothing relevant changed. It drops excluded and hidden packages and returns the rest sorted
 * through comparators built from pin status, preferences and a collator. The other methods each
 * answer one question: which TV platform this is, whether this app is the default home, whether a
 * stock launcher or an accessibility service is active, and which home-screen switches are on.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import bzh.fluxtv.player.HomeSetupActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class LauncherHelper {
    /**
     * Maps a package name to a pair of its cache key and AppEntry. Every access locks the map, and
     * each getLaunchableApps call prunes it to the packages that call returned.
     */
    public static final HashMap appCache = new HashMap();
    /**
     * Stock TV launcher packages, kept out of the app list; findFirstEnabledLauncher checks them
     * in this order.
     */
    public static final List LAUNCHER_PACKAGES = Arrays.asList("com.google.android.apps.tv.launcherx", "com.google.android.tvlauncher", "com.google.android.leanbacklauncher");

    public static final List getLaunchableApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // This app's own package and the stock launchers are never listed, and neither is the
        // setup package added below; the capacity only sizes the set.
        Set ownPackages = new LinkedHashSet<>(Arrays.asList(context.getPackageName(), ""));
        ownPackages.addAll(LAUNCHER_PACKAGES);
        int capacity = MapsKt.mapCapacity(ownPackages.size() + 1);
        LinkedHashSet excluded = new LinkedHashSet<>(capacity);
        excluded.addAll(ownPackages);
        excluded.add("com.google.android.tungsten.setupwraith");
        // Packages the user hid are skipped as well, on top of the fixed exclusions.
        Set<String> hidden = context.getSharedPreferences("", Context.MODE_PRIVATE).getStringSet("hidden", Collections.emptySet());
        Intrinsics.checkNotNull(hidden);
        Set skipped = new LinkedHashSet<>(excluded);
        skipped.addAll(hidden);
        // The first configured locale goes into the cache key, so labels are reloaded after a
        // language change; with no locale the tag is empty.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String localeTag = locale != null ? locale.toLanguageTag() : null;
        if (localeTag == null) {
            localeTag = "";
        }
        LinkedHashMap apps = new LinkedHashMap<>();
        // Leanback activities are read first. Because a package already in apps is skipped, a
        // package listed in both categories keeps its leanback entry and banner, and only its
        // first activity is used.
        for (String category : Arrays.asList("android.intent.category.LEANBACK_LAUNCHER", "android.intent.category.LAUNCHER")) {
            List resolved;
            try {
                resolved = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(category), 0);
                Intrinsics.checkNotNull(resolved);
            } catch (Exception e) {
                // A failing query counts as an empty result, so the other category is still read.
                resolved = Collections.emptyList();
            }
            for (ResolveInfo info : (List<ResolveInfo>) resolved) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo == null
                        || skipped.contains(activityInfo.packageName) || apps.containsKey(activityInfo.packageName)) {
                    continue;
                }
                String name = activityInfo.name;
                ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                String sourceDir = applicationInfo != null ? applicationInfo.sourceDir : null;
                // Cached entries stay valid until the activity, the APK or the locale changes
                String cacheKey = new StringBuilder().append(category).append("|").append(name).append("|").append(sourceDir)
                        .append("|").append(localeTag).toString();
                Pair cached;
                synchronized (appCache) {
                    cached = (Pair) appCache.get(activityInfo.packageName);
                }
                // A hit needs the same key as the stored one. If the APK path changes, or the
                // package was cached under the other category, the keys differ and the icons and
                // label are loaded again.
                if (cached != null && Intrinsics.areEqual(cached.getFirst(), cacheKey)) {
                    apps.put(activityInfo.packageName, cached.getSecond());
                    continue;
                }
                Drawable banner;
                // Only leanback activities get a banner, taken from the activity or else its
                // application; any error while loading leaves it null.
                if (Intrinsics.areEqual(category, "android.intent.category.LEANBACK_LAUNCHER")) {
                    try {
                        banner = activityInfo.loadBanner(packageManager);
                        if (banner == null) {
                            banner = activityInfo.applicationInfo.loadBanner(packageManager);
                        }
                    } catch (Exception e) {
                        banner = null;
                    }
                } else {
                    banner = null;
                }
                Drawable icon = null;
                try {
                    icon = activityInfo.loadIcon(packageManager);
                } catch (Exception e) {
                }
                // A label that is blank after trimming is replaced by the package name.
                String label = StringsKt.trim(info.loadLabel(packageManager).toString()).toString();
                if (label.length() == 0) {
                    label = activityInfo.packageName;
                }
                String packageName = activityInfo.packageName;
                Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
                Intrinsics.checkNotNull(label);
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                AppEntry entry = new AppEntry(packageName, label, componentName, banner, icon);
                synchronized (appCache) {
                    appCache.put(activityInfo.packageName, new Pair(cacheKey, entry));
                }
                apps.put(activityInfo.packageName, entry);
            }
        }
        synchronized (appCache) {
            Set cachedKeys = appCache.keySet();
            Set keys = apps.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            // keySet is a live view, so retainAll removes cache entries for packages not returned
            // this time, such as uninstalled or newly hidden apps.
            cachedKeys.retainAll(keys);
        }
        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        Set<String> pinned = preferences.getStringSet("pinned", Collections.emptySet());
        Intrinsics.checkNotNull(pinned);
        Collator collator = Collator.getInstance(Locale.getDefault());
        // Primary strength compares base letters only, so case and accents do not split names such
        // as École and ecole.
        collator.setStrength(Collator.PRIMARY);
        Collection values = apps.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        SetMembershipComparator pinnedComparator = new SetMembershipComparator(pinned);
        AppSortComparator preferenceComparator = new AppSortComparator(pinnedComparator, preferences, 0);
        // The comparators are nested: pinned membership sits inside one that also gets the
        // preferences, which sits inside one that also gets the collator. sortedWith returns a new
        // list.
        return CollectionsKt.sortedWith(values, new AppSortComparator(preferenceComparator, collator, 1));
    }

    public static final boolean isAccessibilityServiceEnabled(HomeSetupActivity homeSetupActivity) {
        // Returns false unless a required package is installed. After that, the secure setting is
        // split into entries, and any entry naming the home-watcher service, or starting with a
        // fixed prefix, counts.
        if (isPackageInstalled(homeSetupActivity, "")) {
            String enabledServices = Settings.Secure.getString(homeSetupActivity.getContentResolver(), "enabled_accessibility_services");
            if (enabledServices != null) {
                List services = StringsKt.split(enabledServices, new char[0], false, 0);
                if (!services.isEmpty()) {
                    for (String service : (List<String>) services) {
                        if (Intrinsics.areEqual(service, "bzh.fluxtv.firehome/bzh.fluxtv.firehome.HomeWatcher") || StringsKt.startsWith(service, "", false)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static final long getAppVersionCode(Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("", 0);
            // From Android 9 the long version code is returned. Older releases give the int code
            // widened to long, and a missing package gives -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1L;
        }
        return versionCode;
    }

    public static final TvPlatform detectTvPlatform(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Order matters: the Fire TV feature wins first, then an installed Google TV launcher, and
        // only then the leanback feature; a device matching none of these is MOBILE.
        if (packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
            return TvPlatform.FIRE_TV;
        }
        if (isPackageInstalled(context, "com.google.android.apps.tv.launcherx")) {
            return TvPlatform.GOOGLE_TV;
        }
        return packageManager.hasSystemFeature("android.software.leanback") ? TvPlatform.ANDROID_TV : TvPlatform.MOBILE;
    }

    public static final String findFirstEnabledLauncher(HomeSetupActivity homeSetupActivity) {
        Object launcher;
        Iterator iterator = LAUNCHER_PACKAGES.iterator();
        while (true) {
            // Returns the first listed launcher that is both installed and enabled, or null when
            // there is none. launcher is set to null when the list runs out, so a disabled last
            // entry is not returned.
            if (!iterator.hasNext()) {
                launcher = null;
                break;
            }
            launcher = iterator.next();
            String packageName = (String) launcher;
            if (isPackageInstalled(homeSetupActivity, packageName)) {
                boolean enabled = false;
                try {
                    enabled = homeSetupActivity.getPackageManager().getApplicationInfo(packageName, 0).enabled;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (enabled) {
                    break;
                }
            }
        }
        return (String) launcher;
    }

    public static final boolean isAmbientEnabled(Context context) {
        // isAmbientEnabled, isLivePreviewEnabled, isShowAppsEnabled and isShowCatalogEnabled all
        // default to true when the key is unset.
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("ambient", true);
    }

    public static final boolean isDefaultHome(HomeSetupActivity homeSetupActivity) {
        PackageManager packageManager = homeSetupActivity.getPackageManager();
        Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        Intrinsics.checkNotNullExpressionValue(homeIntent, "addCategory(...)");
        // MATCH_DEFAULT_ONLY yields the chosen home app. When none is chosen, the system may
        // return a chooser whose package differs, so the result is false.
        ResolveInfo resolveInfo = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        return Intrinsics.areEqual(activityInfo != null ? activityInfo.packageName : null, homeSetupActivity.getPackageName());
    }

    public static final boolean isHomeEntryEnabled(Context context) {
        // Only an explicit enabled state counts. A component never changed at run time reports the
        // default state and gives false, even if its manifest enables it.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), "bzh.fluxtv.player.HomeEntry")) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static final boolean isLivePreviewEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("live_preview", true);
    }

    public static final boolean isPackageInstalled(Context context, String pkg) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        try {
            // Any NameNotFoundException means not installed; the PackageInfo itself is not used.
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static final boolean isShowAppsEnabled(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("show_apps", true);
    }

    /** Rangée du catalogue sur l'accueil ; écrit dans les préférences de l'accueil. */
    public static final void setCatalogEnabled(Context context, boolean enabled) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        context.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_catalog", enabled).apply();
    }

    /** Rangée des applications sur l'accueil. */
    public static final void setAppsEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_apps", enabled).apply();
    }

    /** Écran de veille de l'accueil. */
    public static final void setAmbientEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("ambient", enabled).apply();
    }

    public static final boolean isShowCatalogEnabled(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("show_catalog", true);
    }

}

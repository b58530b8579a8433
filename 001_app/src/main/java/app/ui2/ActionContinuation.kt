/*
 * Runs screen and service work as coroutines for Java callers. An ActionContinuation holds an
 * owner, an optional argument and a kind code. Its invoke casts the owner and argument to the
 * types that kind expects and calls the matching top-level suspend function. Those functions move
 * blocking loads to Dispatchers.IO with withContext, then update the owning activity, service or
 * job in the calling context. The kind and the owner and argument types must agree, or the casts
 * in invoke throw ClassCastException.
 */
package app.ui2

import android.util.Log
import bzh.fluxtv.player.HomeSetupActivity
import bzh.fluxtv.player.LanguageActivity
import bzh.fluxtv.player.LauncherActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SplashActivity
import bzh.fluxtv.player.UpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class ActionContinuation(private val owner: Any, private val arg: Any?, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Leaves arg null, which suits only kinds 1 and 2, since they never read the argument.
     */
    constructor(owner: Any, cont: Continuation<*>?, kind: Int) : this(owner, null, cont, kind)
    /**
     * Kinds 0 to 4 map one to one onto the functions below; any other value, negative ones
     * included, is taken as the update job.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> downloadChannel(owner as bzh.fluxtv.player.DownloadService, arg as bzh.fluxtv.player.Channel)
        1 -> loadLatestVersion(owner as HomeSetupActivity)
        2 -> reloadAll(owner as LauncherActivity)
        3 -> loadSplash(owner as SplashActivity, arg as android.widget.TextView)
        4 -> checkUpdate(owner as UpdateActivity, arg as ReadyResult)
        else -> runUpdateJob(owner as bzh.fluxtv.player.UpdateJob, arg as android.app.job.JobParameters)
    }
}

internal suspend fun downloadChannel(service: bzh.fluxtv.player.DownloadService, channel: bzh.fluxtv.player.Channel) {
    service.runDownload(channel)
}

internal suspend fun loadLatestVersion(activity: HomeSetupActivity) {
    val appContext = activity.applicationContext
    // The application context is read before the dispatcher switch, so the IO block only touches
    // that context and the asset name.
    activity.latestVersion = withContext(Dispatchers.IO) { ApkInstaller.assetVersionCode(appContext, "fluxtv-home-helper.apk") }
    activity.refreshUi()
}

internal suspend fun reloadAll(activity: LauncherActivity) {
    val appContext = activity.applicationContext
    // The cache load (DataLoadTask kind 1) runs only when no channels are in memory. The network
    // refresh follows only if the list is still empty and an account exists, and its exception is
    // swallowed so the rows are still built.
    if (ChannelRepository.channels.isEmpty()) {
        withContext(Dispatchers.IO, DataLoadTask(appContext, 1) as suspend CoroutineScope.() -> Any?)
    }
    activity.lastVersion = ChannelRepository.version
    if (ChannelRepository.channels.isEmpty() && activity.hasAccount()) {
        try {
            ChannelRepository.refreshCatalog(appContext)
        } catch (_: Exception) {}
        activity.lastVersion = ChannelRepository.version
    }
    // Loading is cleared and the rows are drawn before the slower sync steps below, so the
    // launcher shows content without waiting for them.
    activity.loading = false
    activity.rebuildRows()
    activity.updateRows()
    // Any failure in the remaining sync steps is ignored and the launcher keeps its current state.
    try {
        IptvRepository.refreshAccountIfStale(appContext)
        activity.updateClock()
        // Rows are rebuilt here only when the stale check returns true, and lastVersion is copied
        // from the repository first.
        if (ChannelRepository.isCatalogStale(appContext)) {
            activity.lastVersion = ChannelRepository.version
            activity.rebuildRows()
            activity.updateRows()
        }
        if (!AppSettings.isXtream(appContext)) {
            val url = AppSettings.getEpg(appContext)
            // The remote guide is fetched only when the source is not Xtream and a URL is set.
            if (!url.isNullOrBlank()) {
                withContext(Dispatchers.IO, DataLoadTask(appContext, 2) as suspend CoroutineScope.() -> Any?)
                activity.rebuildRows()
            }
        }
        IptvRepository.updates.checkUpdatesOnStart(activity)
    } catch (_: Exception) {}
}

internal suspend fun loadSplash(activity: SplashActivity, status: android.widget.TextView) {
    val data = withContext(Dispatchers.IO) { ChannelRepository.loadCache(activity) }
    // A successful cache load goes straight on to the next screen. Otherwise the status label is
    // changed and the catalog is fetched.
    if (data) {
        SplashActivity.navigateWhenReady(activity)
        return
    }
    status.text = activity.getString(R.string.loading_playlist)
    try {
        ChannelRepository.refreshCatalog(activity)
        SplashActivity.navigateWhenReady(activity)
    } catch (e: Exception) {
        activity.showNotice(activity.getString(R.string.load_failed, e.message), StatusKind.ERROR, true)
        activity.startActivity(AppUtils.nextScreenIntent(activity, "setup"))
        activity.finish()
    }
}

internal suspend fun checkUpdate(activity: UpdateActivity, info: ReadyResult) {
    val packageName = activity.packageName
    val result = withContext(Dispatchers.IO) {
        ApkInstaller.install(activity, packageName, false, { java.io.FileInputStream(info.file) }, "self")
    }
    // A non-null result is shown as error text under update_failed. A null result rearms the
    // button so that the next tap calls installUpdate.
    if (result != null) {
        activity.showMessage(activity.getString(R.string.update_failed) + "\n" + result)
        return
    }
    activity.setBusy(false)
    activity.updateButton.setText(R.string.update_install)
    activity.updateButton.setOnClickListener { activity.installUpdate(info) }
    activity.percentView.setText(R.string.update_confirm)
}

internal suspend fun runUpdateJob(job: bzh.fluxtv.player.UpdateJob, params: android.app.job.JobParameters) {
    try {
        IptvRepository.updates.runUpdateCheck(job.applicationContext)
    } catch (e: Exception) {
        Log.w("UpdateJob", "Vérification impossible", e)
    } finally {
        // Runs whether or not the check throws, so the job always reports completion; false asks
        // JobScheduler not to reschedule it.
        job.jobFinished(params, false)
    }
}

internal suspend fun runImageLoad(loader: coil.ImageLoader, request: coil.request.ImageRequest): coil.request.ImageResult =
    loader.execute(request)

package app.ui2

import android.util.Log
import bzh.fluxtv.player.HomeSetupActivity
import bzh.fluxtv.player.LanguageActivity
import bzh.fluxtv.player.LauncherActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SplashActivity
import bzh.fluxtv.player.UpdateActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadChannel(service: bzh.fluxtv.player.DownloadService, channel: bzh.fluxtv.player.Channel) {
    service.runDownload(channel)
}

internal suspend fun loadLatestVersion(activity: HomeSetupActivity) {
    val appContext = activity.applicationContext
    activity.latestVersion = withContext(Dispatchers.IO) { fetchLatestVersion(appContext) }
    activity.refreshUi()
}

internal suspend fun reloadAll(activity: LauncherActivity) {
    val appContext = activity.applicationContext
    if (ChannelRepository.channels.isEmpty()) {
        withContext(Dispatchers.IO) { ChannelRepository.warm(appContext) }
    }
    // Re-read after each load step, since warming or refreshing may change the version.
    activity.lastVersion = ChannelRepository.version
    if (ChannelRepository.channels.isEmpty() && activity.canRefresh()) {
        // A failed refresh is ignored; loading still ends and rows are built from whatever is
        // present.
        try {
            ChannelRepository.refreshCatalog(appContext)
        } catch (_: Exception) {}
        activity.lastVersion = ChannelRepository.version
    }
    // Loading ends before the network sync below, so rows show without waiting for it.
    activity.isLoading = false
    activity.reloadFavorites()
    activity.updateRows()
    // Any failure in the remaining sync steps is ignored and the launcher keeps its current state.
    try {
        IptvRepository.catalog.syncCatalog(appContext)
        activity.refreshHeader()
        if (ChannelRepository.refreshIfStale(appContext)) {
            activity.lastVersion = ChannelRepository.version
            activity.reloadFavorites()
            activity.updateRows()
        }
        if (!PlaylistPrefs.isLocal(appContext)) {
            val url = PlaylistPrefs.getUrl(appContext)
            // A remote playlist is fetched only when the source is not local and a URL is set.
            if (!url.isNullOrBlank()) {
                ChannelRepository.loadRemotePlaylist(appContext)
                activity.reloadFavorites()
            }
        }
        IptvRepository.updates.checkOnLaunch(activity)
    } catch (_: Exception) {}
}

internal suspend fun loadSplash(activity: SplashActivity, status: android.widget.TextView) {
    val data = withContext(Dispatchers.IO) { ChannelRepository.restoreCache(activity) }
    if (data) {
        activity.navigateWhenReady()
        return
    }
    status.text = activity.getString(R.string.loading_playlist)
    try {
        ChannelRepository.refreshCatalog(activity)
        activity.navigateWhenReady()
    } catch (e: Exception) {
        activity.showStatus(activity.getString(R.string.load_failed, e.message), MessageType.ERROR, true)
        // On failure the user is sent to setup and this splash is closed.
        activity.startActivity(LanguageActivity.createIntent(activity, "setup"))
        activity.finish()
    }
}

internal suspend fun checkUpdate(activity: UpdateActivity, info: UpdateInfo) {
    val packageName = activity.packageName
    val result = withContext(Dispatchers.IO) {
        installApk(activity, packageName, notify = false, onProgress = { info.report(it) }, logTag = "self")
    }
    // A non-null result carries the failure detail; null means the APK is ready to install.
    if (result != null) {
        activity.showMessage(activity.getString(R.string.update_failed) + "\n" + result)
        return
    }
    activity.setBusy(false)
    activity.btnUpdate.setText(R.string.update_install)
    activity.btnUpdate.setOnClickListener { activity.installUpdate() }
    activity.percentView.setText(R.string.update_confirm)
}

internal suspend fun runUpdateJob(job: bzh.fluxtv.player.UpdateJob, params: android.app.job.JobParameters) {
    try {
        IptvRepository.updates.runUpdateCheck(job.applicationContext)
    } catch (e: Exception) {
        Log.w("UpdateJob", "Vérification impossible", e)
    } finally {
        // Runs even when the check throws; false asks JobScheduler not to reschedule this job.
        job.jobFinished(params, false)
    }
}

internal suspend fun runImageLoad(loader: y2.h_2, request: i3.k_2): i3.l_2 =
    y2.h_2.a(loader, request)

/*
 * Shows an update prompt whose version, APK URL, notes, force flag and hash come from the
 * launching intent's extras. checkForUpdate works in a fixed order. On Android 8 and later it
 * first needs the unknown-sources install permission. Then it installs an already-downloaded
 * package whose code matches the offered version, or else launches a download coroutine in the
 * BaseActivity scope and keeps its Job in downloadJob. showProgress, show and failed take the
 * download's progress and outcome, and show hands the result to installUpdate. installPending
 * links the permission detour to onResume, and Back cancels an active download.
 */
package bzh.fluxtv.player;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.ui2.ActionContinuation;
import app.ui2.ActivityLoader;
import app.ui2.Animations;
import app.ui2.BaseActivity;
import app.ui2.IptvRepository;
import app.ui2.ReadyResult;
import app.ui2.StatusKind;
import app.ui2.UpdateActionListener;
import app.ui2.UpdateResult;
import app.ui2.UpdateTask;
import app.ui2.ViewEffects;

public final class UpdateActivity extends BaseActivity {

    public static final int DEFAULT_CODE;

    public TextView titleView;
    public TextView notesView;
    public ProgressBar progressBar;
    public TextView percentView;
    public TextView updateButton;
    public TextView laterButton;
    public TextView skipButton;

    /**
     * Replaced in onCreate before any other method shown here reads it.
     */
    public UpdateResult updateInfo = new UpdateResult(
            false,                       // available
            0,                           // versionCode
            null,                        // versionName
            null,                        // apkUrl
            null,                        // notes
            false,                       // force
            null,                        // sha256
            null,                        // pending
            254                          // bit mask of the arguments left at their defaults
    );

    /**
     * Handle of the download coroutine; checkForUpdate starts a new one only when this is null or
     * no longer active, and Back cancels it while it is active.
     */
    public Job downloadJob;
    /**
     * Set when checkForUpdate turns the screen into the permission prompt; onResume clears it and
     * retries once the permission has been granted.
     */
    public boolean installPending;

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Animations.INSTANCE.animateEntrance(findViewById(R.id.card));

        View titleV = findViewById(R.id.updateTitle); titleView = (TextView) titleV;
        View notesV = findViewById(R.id.updateNotes); notesView = (TextView) notesV;
        View progressV = findViewById(R.id.updateProgress); progressBar = (ProgressBar) progressV;
        View percentV = findViewById(R.id.updatePercent); percentView = (TextView) percentV;
        View updateV = findViewById(R.id.btnUpdate); updateButton = (TextView) updateV;
        View laterV = findViewById(R.id.btnUpdateLater); laterButton = (TextView) laterV;
        View skipV = findViewById(R.id.btnUpdateSkip); skipButton = (TextView) skipV;

        // Missing string extras become empty strings, so the later isBlank checks need no null
        // test; with mask 128 only the eighth argument, pending, takes its default.
        updateInfo = new UpdateResult(
                true,
                getIntent().getIntExtra("version_code", 0),
                getIntent().getStringExtra("version_name") != null ? getIntent().getStringExtra("version_name") : "",
                getIntent().getStringExtra("apk_url") != null ? getIntent().getStringExtra("apk_url") : "",
                getIntent().getStringExtra("notes") != null ? getIntent().getStringExtra("notes") : "",
                getIntent().getBooleanExtra("force", false),
                getIntent().getStringExtra("sha256") != null ? getIntent().getStringExtra("sha256") : "",
                null,
                128
        );

        titleView.setText(getString(R.string.update_title, updateInfo.versionName));
        // Notes that are empty or whitespace only fall back to the default text.
        notesView.setText(StringsKt.isBlank(updateInfo.notes) ? getString(R.string.update_notes_default) : updateInfo.notes);

        TextView[] buttons = {updateButton, laterButton, skipButton};
        for (TextView button : buttons) {
            ViewEffects.setFocusScale(button, 1.05f, 8.0f);
        }

        // A package downloaded earlier counts only if its code matches the offered version; for
        // example, stored 41 against offered 42 is dropped and the button keeps its download
        // label.
        ReadyResult pending = IptvRepository.loadPendingUpdate(this);
        if (pending != null && pending.code != updateInfo.versionCode) {
            pending = null;
        }
        if (pending != null) {
            updateButton.setText(R.string.update_install);
            percentView.setText(R.string.update_ready);
            percentView.setVisibility(View.VISIBLE);
        }

        updateButton.setOnClickListener(new UpdateActionListener(this, 1));

        laterButton.setOnClickListener(new UpdateActionListener(this, 2));

        skipButton.setOnClickListener(new UpdateActionListener(this, 3));

        // A forced update hides both ways out, leaving only the update button.
        if (updateInfo.force) {
            laterButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        }

        // Posting defers both tasks until the button's message queue runs them; the second runs
        // only on a first creation, not after recreation with saved state, and only when the
        // intent asks to start at once.
        updateButton.post(new UpdateTask(this, 0));

        if (savedInstanceState == null && getIntent().getBooleanExtra("start", false)) {
            updateButton.post(new UpdateTask(this, 1));
        }
    }
    /**
     * Disables all three buttons while work runs; the percent line stays visible either way, while
     * the idle progress bar becomes INVISIBLE and so keeps its space in the layout.
     */
    public final void setBusy(boolean busy) {
        updateButton.setEnabled(!busy);
        laterButton.setEnabled(!busy);
        skipButton.setEnabled(!busy);
        progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        percentView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the busy state, puts the message in the percent line and resets the update button's
     * label and listener.
     */
    public final void showMessage(String message) {
        setBusy(false);
        percentView.setText(message);
        updateButton.setText(getString(R.string.update_now));
        updateButton.setOnClickListener(new UpdateActionListener(this, 4));
    }

    public final void checkForUpdate() {
        // On API 26 and later, installing an APK needs the per-app unknown-sources permission;
        // without it the screen becomes a grant prompt and installPending makes onResume retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            installPending = true;
            titleView.setText(R.string.update_grant_title);
            notesView.setText(R.string.update_grant_body);
            updateButton.setText(R.string.update_grant_button);
            updateButton.setOnClickListener(new UpdateActionListener(this, 0));
            return;
        }
        ReadyResult pending = IptvRepository.loadPendingUpdate(this);
        if (pending != null && pending.code != updateInfo.versionCode) {
            pending = null;
        }
        // A matching downloaded package is installed without a new download; otherwise a blank URL
        // is reported as an error; only then does a download start.
        if (pending != null) {
            installUpdate(pending);
        } else if (StringsKt.isBlank(updateInfo.apkUrl)) {
            String message = getString(R.string.update_url_missing);
            BaseActivity.showNoticeWithDefaults(this, message, StatusKind.ERROR, 4);
        } else {
            Job job = downloadJob;
            // A still-active job means a download is under way, so another call does nothing
            // instead of starting a parallel download.
            if (job == null || !job.isActive()) {
                setBusy(true);
                // Stays indeterminate until showProgress reports the first percentage.
                progressBar.setIndeterminate(true);
                percentView.setText(R.string.update_downloading);
                ActivityLoader loader = new ActivityLoader(this, null, 5);
                downloadJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loader);
            }
        }
    }

    /**
     * Puts the screen into the busy, indeterminate state and launches the install step as a
     * coroutine in scope; its Job is not stored, so the Back handling cannot cancel it.
     */
    public final void installUpdate(final ReadyResult pending) {
        setBusy(true);
        progressBar.setIndeterminate(true);
        percentView.setText(R.string.update_installing);
        ActionContinuation continuation = new ActionContinuation(this, pending, null, 4);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, continuation);
    }

    /** Download percentage; may be called from the download thread, so the views are set on the UI thread. */
    public final void showProgress(int percent) {
        runOnUiThread(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            percentView.setText(getString(R.string.update_percent, percent));
        });
    }

    /** The download is complete and its hash checked: the install follows. */
    public final void show(ReadyResult pending) {
        installUpdate(pending);
    }

    /** A failed download or check: the message shows and the update button retries. */
    public final void failed(String message) {
        showMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the permission is still missing the flag stays set, so the next resume checks
        // again; once it is granted the flag is cleared before checkForUpdate runs.
        if (installPending) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                return;
            }
            installPending = false;
            checkForUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Job activeJob = downloadJob;
            // Back is consumed only during an active download, which it cancels before showing the
            // cancelled message; otherwise the default Back handling applies.
            if (activeJob != null && activeJob.isActive()) {
                Job jobToCancel = downloadJob;
                if (jobToCancel != null) {
                    jobToCancel.cancel((java.util.concurrent.CancellationException) null);
                }
                String message = getString(R.string.dl_canceled);
                showMessage(message);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}

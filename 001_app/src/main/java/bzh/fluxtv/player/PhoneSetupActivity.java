/*
 * Runs the phone pairing screen. With a "demo_url" extra it only shows that URL in the waiting
 * state. Otherwise it starts a session by launching a ConnectCoroutine on the activity's scope
 * with the current generation, the "host" extra and whether the resolved language is English.
 * cancelSession increments generation, drops pending handler work and detaches the current
 * PhoneConnection, closing it at once or after a delay. startSession always calls cancelSession
 * first, and onDestroy calls it as well. updateState turns each PhoneSetupState into visibility,
 * alpha, colour and status text for the views.
 */
package bzh.fluxtv.player;

import static app.ui2.PhoneSetupState.CANNOT_OPEN;
import static app.ui2.PhoneSetupState.CONNECTING;
import static app.ui2.PhoneSetupState.FAILED;
import static app.ui2.PhoneSetupState.NO_NETWORK;
import static app.ui2.PhoneSetupState.STARTING;
import static app.ui2.PhoneSetupState.WAITING;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.phonelink.DispatchTask;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ConnectCoroutine;
import app.ui2.ConnectionState;
import app.ui2.PhoneSetupState;
import app.ui2.PhoneConnection;
import app.ui2.ServerTask;
import app.ui2.SetupServer;
import app.ui2.ViewEffects;

/**
 * Phone pairing screen: shows a QR code and its URL and reports the connection state.
 */
public final class PhoneSetupActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * The connection currently held by the screen. cancelSession sets it to null before closing
     * it, so a second cancel returns early without touching the same connection twice.
     */
    public PhoneConnection session;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Incremented on every cancelSession. startSession passes the value it reads right after
     * cancelling to ConnectCoroutine, so each launched task gets a number different from every
     * earlier one.
     */
    public int generation;
    public boolean finished;
    public View qrCard;
    public ImageView qrImage;
    public LinearLayout addressLayout;
    public TextView urlText;
    public ProgressBar progressBar;
    public TextView statusText;
    public TextView hintText;
    public TextView retryButton;

    public TextView backButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_setup);

        qrCard = findViewById(R.id.qrCard);
        qrImage = findViewById(R.id.qrImage);
        addressLayout = findViewById(R.id.phoneAddress);
        urlText = findViewById(R.id.phoneUrl);
        progressBar = findViewById(R.id.phoneProgress);
        statusText = findViewById(R.id.phoneStatus);
        hintText = findViewById(R.id.phoneHint);
        retryButton = findViewById(R.id.btnPhoneRetry);
        backButton = findViewById(R.id.btnPhoneBack);

        ViewEffects.setFocusScale(retryButton, 1.05f, 8f);
        ViewEffects.setFocusScale(backButton, 1.05f, 8f);

        findViewById(R.id.btnPhoneBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnPhoneRetry).setOnClickListener(v -> startSession());

        // Demo path: no session is started. The URL is shown in WAITING, and the hint is shown
        // only when "demo_hint" is true.
        String demoUrl = getIntent().getStringExtra("demo_url");
        if (demoUrl != null) {
            showUrl(demoUrl);
            updateState(WAITING, null);
            if (getIntent().getBooleanExtra("demo_hint", false)) {
                hintText.setVisibility(View.VISIBLE);
            }
        } else {
            startSession();
        }
        // Focus goes to the back button on both paths.
        backButton.requestFocus();
    }

    @Override
    public final void onDestroy() {
        // Cancelling before super clears pending handler callbacks and releases the connection
        // while the activity is still valid.
        cancelSession();
        super.onDestroy();
    }

    public final void showUrl(String url) {
        urlText.setText(url);
        // The QR side is 252 dp converted to pixels. At density 2.0 that is 504 px, and the cast
        // truncates any fraction.
        int px = (int) (252 * getResources().getDisplayMetrics().density);
        qrImage.setImageBitmap(AppUtils.qrBitmap(url, px));
    }

    public final void startSession() {
        // Cancelling first bumps generation and releases any earlier connection, so the snapshot
        // on the next line belongs only to this launch.
        cancelSession();
        int gen = generation;
        updateState(STARTING, null);
        boolean english = AppUtils.resolveLanguage(this).equals("en");
        String host = getIntent().getStringExtra("host");
        ConnectCoroutine task = new ConnectCoroutine(gen, this, host, english, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }

    public final void cancelSession() {
        // Passing null removes every pending callback and message on this handler, not just one
        // kind.
        generation++;
        handler.removeCallbacksAndMessages(null);
        PhoneConnection current = session;
        if (current == null) return;
        session = null;
        SetupServer server = current.owner;
        ConnectionState state;
        // server.state is read under server.lock, and only its ordinal is used after the lock is
        // released.
        synchronized (server.lock) {
            state = server.state;
        }
        int ordinal = state.ordinal();
        // Any server state other than ordinals 1 and 2 closes the connection immediately.
        if (ordinal != 1 && ordinal != 2) {
            current.close();
            return;
        }
        // In server states 1 and 2 the connection is closed after a 12 s delay instead of at once.
        try {
            current.timerExecutor.schedule(new ServerTask(current, 0), 12000L, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            current.close();
        }
    }

    /** Progress text while the source sent by the phone is being loaded. */
    public final void showProgress(String message) {
        statusText.setText(message);
    }

    /** Posted 45 s after the QR code shows: the hint appears if the session is still waiting. */
    public final void onConnectionTimeout(PhoneConnection connection) {
        // run() is called directly, so the task executes on the calling thread instead of being
        // posted.
        new DispatchTask(15, connection, this).run();
    }

    public final void updateState(PhoneSetupState state, String reason) {
        // Example: FAILED is running but not busy, so the progress bar and retry button are
        // hidden, the QR card is fully opaque, the address is shown and the text uses the error
        // colour. CANNOT_OPEN is neither running nor busy, so the retry button shows "try again",
        // the QR card is invisible and the text uses the error colour.
        boolean running = state == WAITING || state == CONNECTING || state == FAILED;
        boolean busy = state == STARTING || state == WAITING || state == CONNECTING;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(running || state == STARTING ? View.GONE : View.VISIBLE);
        retryButton.setText(state == CANNOT_OPEN || state == NO_NETWORK
                ? R.string.phone_try_again : R.string.phone_new_qr);

        qrCard.setVisibility(state == CANNOT_OPEN || state == NO_NETWORK ? View.INVISIBLE : View.VISIBLE);
        // STARTING keeps the card laid out but fully transparent. The remaining non-running states
        // dim it to 0.18.
        qrCard.setAlpha(running ? 1f : (state == STARTING ? 0f : 0.18f));
        addressLayout.setVisibility(running ? View.VISIBLE : View.GONE);
        // The hint survives only in WAITING. Every other state hides it.
        if (state != WAITING) hintText.setVisibility(View.GONE);

        boolean errorState = state == FAILED || (!running && !busy);
        statusText.setTextColor(getColor(errorState ? R.color.error : R.color.text_dim));

        // Chooses the text by ordinal, so reordering PhoneSetupState changes which message each
        // state shows.
        statusText.setText(switch (state.ordinal()) {
            case 0 -> getString(R.string.phone_preparing);
            case 1 -> getString(R.string.phone_waiting);
            case 2 -> getString(R.string.phone_received);
            // A null reason becomes empty, newlines become spaces and the result is trimmed before
            // the fix-on-phone text is appended. For example, "Bad URL\n" becomes "Bad URL"
            // followed by a space and that text.
            case 3 -> StringsKt.trim((CharSequence) (reason == null ? "" : reason).replace('\n', ' ')).toString()
                    + " " + getString(R.string.phone_fix_on_phone);
            case 4 -> getString(R.string.phone_no_network);
            case 5 -> getString(R.string.phone_cannot_open);
            case 6 -> getString(R.string.phone_too_many);
            case 7 -> getString(R.string.phone_expired);
            // An ordinal outside 0–7 throws instead of leaving the previous text.
            default -> throw new NoWhenBranchMatchedException();
        });
    }

}

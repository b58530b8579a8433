/*
 * Serves as a callback for MovieDetailActivity, with kind choosing what the argument means. Kind 0
 * receives a DownloadProgress and, only when its id equals the activity's channel id, hands it to
 * a DispatchTask on the UI thread. Any other kind receives a Boolean and, when it is true, plays
 * the shine overlay on the play button with intensity 119.
 */
package app.ui2;

import kotlin.jvm.functions.Function1;
import android.widget.TextView;

import app.phonelink.DispatchTask;
import kotlin.jvm.internal.Intrinsics;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.MovieDetailActivity;
import kotlin.Unit;

public final class MovieDetailAction implements Function1<Object, Unit> {
    public final int kind;
    public final MovieDetailActivity activity;

    public MovieDetailAction(MovieDetailActivity activity, int index) {
        this.kind = index;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        MovieDetailActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                DownloadProgress progress = (DownloadProgress) arg;
                int ignoredFlags = MovieDetailActivity.defaultFlags;
                Intrinsics.checkNotNullParameter(progress, "pr");
                String progressId = progress.id;
                Channel channel = activity.channel;
                // channel is a late-initialised activity field; reaching here before it is set
                // throws instead of comparing with null.
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                if (Intrinsics.areEqual(progressId, channel.getId())) {
                    // runOnUiThread runs the task at once when already on the main thread and
                    // posts it there otherwise, so this callback may be invoked from any thread.
                    activity.runOnUiThread(new DispatchTask(12, activity, progress));
                }
                break;
            default:
                boolean playShine = ((Boolean) arg).booleanValue();
                int ignored = MovieDetailActivity.defaultFlags;
                if (playShine) {
                    TextView btnPlay = activity.btnPlay;
                    if (btnPlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
                        throw null;
                    }
                    Animations.playShineOverlay(btnPlay, 119);
                }
                break;
        }
        return unit;
    }
}

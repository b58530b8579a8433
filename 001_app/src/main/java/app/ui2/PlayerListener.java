/*
 * Handles player events for PlayerActivity by reading and writing its fields directly. Changes to
 * playing keep the screen awake and update the pause mark. Errors run a retry loop that ends in an
 * error box. Changes to playback state drive the spinner and reset the retry loop, and the end of
 * a series episode shows an up-next card. onPlayerError and onPlaybackStateChanged share
 * retryCount, suspended, sourceOverride and resumePosition through the activity: errors raise the
 * count and post replayTask, while STATE_READY clears them and commits a trial extension. Each
 * view field must be bound before its callback reads it.
 */
package app.ui2;

import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import java.util.List;

public final class PlayerListener implements Player.Listener {

    /**
     * The listener keeps no state of its own. The retry count, resume point, trial extension and
     * views all live on this activity, so writes here are seen by the activity and by later
     * callbacks.
     */
    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // A null playerView throws Kotlin's uninitialized-property exception instead of skipping
        // the update.
        View playerView = this.activity.playerView;
        if (playerView != null) {
            // The screen stays awake exactly while the player reports playing, and the pause mark
            // is refreshed on every change in either direction.
            playerView.setKeepScreenOn(isPlaying);
            this.activity.updatePauseMark();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("playerView");
        throw null;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        StreamType liveType = StreamType.LIVE;
        Intrinsics.checkNotNullParameter(error, "error");
        String message;
        PlayerActivity activity = this.activity;
        ExoPlayer exoPlayer = activity.player;
        // Behind the live window: restart the current player in place
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && exoPlayer != null) {
            // Resetting to the default position and preparing again reuses the same player. The
            // early return means this error uses no retry, releases nothing and leaves
            // resumePosition as it was. If player is null, the error goes on to the general path
            // below.
            exoPlayer.seekToDefaultPosition();
            exoPlayer.prepare();
            return;
        }
        // The value from getCurrentPosition() is kept as the resume point only for non-live streams and only when
        // it is above 3000. It is read here because the player is released on the next step. A
        // live stream never gets a resume point from an error.
        if (exoPlayer != null && activity.streamType != liveType && exoPlayer.getCurrentPosition() > 3000L) {
            PlayerActivity resumeHost = this.activity;
            // Example: a non-live stream failing at 95000 ms stores 95000. One failing at 2500 ms
            // keeps whatever resumePosition already held.
            resumeHost.resumePosition = exoPlayer.getCurrentPosition();
        }
        // Reached on every error except a handled live-window error, so both the retry branch and
        // the give-up branch start with the player released.
        this.activity.releasePlayer();
        PlayerActivity retryHost = this.activity;
        int attempt = retryHost.retryCount;
        // This allows five retries per run of failures: retryCount 0 to 4 leads to a retry and is
        // raised to 1 to 5. The error that arrives with retryCount already at 5 ends the loop and
        // shows the error box. The count returns to 0 only when playback reaches STATE_READY.
        if (attempt < 5) {
            // attempt is now the new count: 1 for the first error of a run, 5 for the fifth.
            attempt++;
            retryHost.retryCount = attempt;
            if (retryHost.streamType == liveType) {
                // On the second live retry switch to the other stream extension
                if (attempt == 2 && retryHost.sourceOverride == null) {
                    List vodExtensions = UrlUtils.vodExtensions;
                    // The URL tested is the channel's stored URL. The null check above means a
                    // trial extension already in sourceOverride is never replaced during the same
                    // run.
                    String url = retryHost.channels.get(retryHost.channelIndex).getUrl();
                    Intrinsics.checkNotNullParameter(url, "url");
                    kotlin.text.Regex regex = UrlUtils.liveUrlRegex;
                    if (regex.toPattern().matcher(url).find()) {
                        // The swap applies only to URLs matched by liveUrlRegex. The current
                        // extension is workingLiveExt, or the stored setting when that is null. "m3u8"
                        // becomes "ts", and any other value becomes "m3u8".
                        String currentExt = UrlUtils.workingLiveExt;
                        if (currentExt == null) {
                            AppSettings appSettings = AppSettings.INSTANCE;
                            // AppSettings is read only when workingLiveExt is still null.
                            currentExt = AppSettings.getXtreamLiveExt(this.activity);
                        }
                        String nextExt = currentExt.equals("m3u8") ? "ts" : "m3u8";
                        // The override is only a trial. It is copied into workingLiveExt once playback
                        // reaches STATE_READY, and it is dropped when retries run out.
                        this.activity.sourceOverride = nextExt;
                    }
                }
            }
            View spinner = this.activity.bufferSpinner;
            if (spinner != null) {
                // The spinner stays visible through the retry delay. onPlaybackStateChanged hides
                // it again for any state other than STATE_BUFFERING.
                spinner.setVisibility(View.VISIBLE);
                PlayerActivity rewindHost = this.activity;
                // For non-live streams, each retry from the second onward moves the resume point
                // back 8000 ms while it is above 12000. Example: 60000 becomes 52000 on retry 2,
                // then 44000, 36000 and 28000 on retries 3 to 5. A value of 12000 or less is left
                // alone.
                if (rewindHost.streamType != liveType && rewindHost.retryCount >= 2) {
                    long resumePos = rewindHost.resumePosition;
                    if (resumePos > 12000L) {
                        rewindHost.resumePosition = resumePos - 8000L;
                    }
                }
                PlayerActivity scheduleHost = this.activity;
                // The delay uses the count after it was raised: 900, 1800, 2700, 3600 and 4500 ms
                // for retries 1 to 5. That is 13500 ms in all before the sixth error gives up.
                scheduleHost.handler.postDelayed(scheduleHost.replayTask, scheduleHost.retryCount * 900L);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
        // Out of retries: playback is suspended and any trial extension is dropped, so it is never
        // committed to workingLiveExt.
        retryHost.suspended = true;
        retryHost.sourceOverride = null;
        View spinner = this.activity.bufferSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
        // Unlike the retry branch, this path hides the spinner, so only the error box is left on
        // screen.
        spinner.setVisibility(View.GONE);
        PlayerActivity messageHost = this.activity;
        TextView errorText = messageHost.errorText;
        if (errorText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorText");
            throw null;
        }
        int errorCode = error.errorCode;
        // A decoder init failure or an unsupported format gets the format text. A connection
        // failure or timeout gets the connection text, and a bad content type or HTTP status gets
        // the provider text. Any other code gets the generic playback text with the code's
        // constant name in parentheses.
        if (errorCode != PlaybackException.ERROR_CODE_DECODER_INIT_FAILED && errorCode != PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED) {
            switch (errorCode) {
                case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                    message = messageHost.getString(R.string.player_err_connection);
                    break;
                case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                    message = messageHost.getString(R.string.player_err_provider);
                    break;
                default: {
                    String prefix = messageHost.getString(R.string.playback_error);
                    String codeName;
                    // Maps the numeric code to its PlaybackException constant name. Example: 3001
                    // gives prefix + " (ERROR_CODE_PARSING_CONTAINER_MALFORMED)". Unlisted codes
                    // read "custom error code" when at least 1000000, and "invalid error code"
                    // otherwise.
                    switch (error.errorCode) {
                        case -110:
                            codeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                            break;
                        case -109:
                            codeName = "ERROR_CODE_END_OF_PLAYLIST";
                            break;
                        case -108:
                            codeName = "ERROR_CODE_SETUP_REQUIRED";
                            break;
                        case -107:
                            codeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                            break;
                        case -106:
                            codeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                            break;
                        case -105:
                            codeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                            break;
                        case -104:
                            codeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                            break;
                        case -103:
                            codeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                            break;
                        case -102:
                            codeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                            break;
                        case -100:
                            codeName = "ERROR_CODE_DISCONNECTED";
                            break;
                        case -6:
                            codeName = "ERROR_CODE_NOT_SUPPORTED";
                            break;
                        case -4:
                            codeName = "ERROR_CODE_PERMISSION_DENIED";
                            break;
                        case -3:
                            codeName = "ERROR_CODE_BAD_VALUE";
                            break;
                        case -2:
                            codeName = "ERROR_CODE_INVALID_STATE";
                            break;
                        case 1000:
                            codeName = "ERROR_CODE_UNSPECIFIED";
                            break;
                        case 1001:
                            codeName = "ERROR_CODE_REMOTE_ERROR";
                            break;
                        case 1002:
                            codeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                            break;
                        case 1003:
                            codeName = "ERROR_CODE_TIMEOUT";
                            break;
                        case 1004:
                            codeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                            break;
                        case 2000:
                            codeName = "ERROR_CODE_IO_UNSPECIFIED";
                            break;
                        case 2001:
                            codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                            break;
                        case 2002:
                            codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                            break;
                        case 2003:
                            codeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                            break;
                        case 2004:
                            codeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                            break;
                        case 2005:
                            codeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                            break;
                        case 2006:
                            codeName = "ERROR_CODE_IO_NO_PERMISSION";
                            break;
                        case 2007:
                            codeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                            break;
                        case 2008:
                            codeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                            break;
                        case 3001:
                            codeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                            break;
                        case 3002:
                            codeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                            break;
                        case 3003:
                            codeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                            break;
                        case 3004:
                            codeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                            break;
                        case 4001:
                            codeName = "ERROR_CODE_DECODER_INIT_FAILED";
                            break;
                        case 4002:
                            codeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                            break;
                        case 4003:
                            codeName = "ERROR_CODE_DECODING_FAILED";
                            break;
                        case 4004:
                            codeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                            break;
                        case 4005:
                            codeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                            break;
                        case 4006:
                            codeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                            break;
                        case 5001:
                            codeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                            break;
                        case 5002:
                            codeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                            break;
                        case 5003:
                            codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                            break;
                        case 5004:
                            codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                            break;
                        case 6000:
                            codeName = "ERROR_CODE_DRM_UNSPECIFIED";
                            break;
                        case 6001:
                            codeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                            break;
                        case 6002:
                            codeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                            break;
                        case 6003:
                            codeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                            break;
                        case 6004:
                            codeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                            break;
                        case 6005:
                            codeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                            break;
                        case 6006:
                            codeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                            break;
                        case 6007:
                            codeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                            break;
                        case 6008:
                            codeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                            break;
                        case 7000:
                            codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                            break;
                        case 7001:
                            codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                            break;
                        default:
                            codeName = error.errorCode >= 1000000 ? "custom error code" : "invalid error code";
                            break;
                    }
                    message = prefix + " (" + codeName + ")";
                    break;
                }
            }
        } else {
            message = messageHost.getString(R.string.player_err_format);
        }
        // The message is set before the box is shown, so the pop-in starts with the final text.
        errorText.setText(message);
        PlayerActivity hintHost = this.activity;
        // On touch devices the hint under the message switches to the touch wording; otherwise the
        // layout's hint is kept.
        if (hintHost.touchVisible) {
            ((TextView) hintHost.findViewById(R.id.errorHint)).setText(R.string.retry_hint_touch);
        }
        View errorBox = this.activity.errorBox;
        if (errorBox != null) {
            // The box becomes visible and popIn runs at once. After 380 ms, PlayerActionRunnable
            // with code 15 is posted on the box itself. Each read of errorBox throws if the field
            // is unbound.
            errorBox.setVisibility(View.VISIBLE);
            Animations animations = Animations.INSTANCE;
            LinearLayout errorLayout = this.activity.errorBox;
            if (errorLayout != null) {
                Animations.popIn(errorLayout, 0L);
                PlayerActivity popHost = this.activity;
                View delayTarget = popHost.errorBox;
                if (delayTarget != null) {
                    delayTarget.postDelayed(new PlayerActionRunnable(popHost, 15), 380L);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorBox");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("errorBox");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("errorBox");
        throw null;
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only a seek updates resumePosition; every other reason leaves it unchanged.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            // positionMs is the seek target, so the resume point follows the seek and replaces any
            // value set by onPlayerError.
            this.activity.resumePosition = newPosition.positionMs;
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        int playerMode = PlayerActivity.mode;
        // The pause mark is refreshed on every playWhenReady change, whatever the reason.
        this.activity.updatePauseMark();
        PlayerActivity activity = this.activity;
        View bannerView = activity.banner;
        if (bannerView != null) {
            // The current channel's badge is redrawn only while the banner is visible. banner must
            // still be bound, or this throws.
            if (bannerView.getVisibility() == View.VISIBLE) {
                PlayerActivity badgeHost = this.activity;
                badgeHost.updateBadge(badgeHost.channels.get(badgeHost.channelIndex));
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("banner");
        throw null;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        int visibility;
        View spinner = this.activity.bufferSpinner;
        if (spinner != null) {
            // The spinner is shown in STATE_BUFFERING only; every other state hides it, including STATE_READY
            // and STATE_ENDED.
            if (playbackState == Player.STATE_BUFFERING) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            spinner.setVisibility(visibility);
            // Reaching STATE_READY ends a failure run. The error box hides, and suspension and
            // retryCount reset so the next error gets a fresh five retries. A trial extension that
            // has now worked is stored in workingLiveExt.
            if (playbackState == Player.STATE_READY) {
                // errorBox is read only in this branch, so an unbound errorBox throws only once
                // playback reaches STATE_READY.
                View errorBox = this.activity.errorBox;
                if (errorBox != null) {
                    errorBox.setVisibility(View.GONE);
                    PlayerActivity activity = this.activity;
                    activity.suspended = false;
                    activity.retryCount = 0;
                    String newExt = activity.sourceOverride;
                    if (newExt != null) {
                        List vodExtensions = UrlUtils.vodExtensions;
                        // The committed value goes into the static workingLiveExt, which
                        // onPlayerError treats as the current extension on a later failure.
                        // Clearing sourceOverride stops the same value from being committed twice.
                        UrlUtils.workingLiveExt = newExt;
                        this.activity.sourceOverride = null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("errorBox");
                    throw null;
                }
            }
            if (playbackState == Player.STATE_ENDED) {
                PlayerActivity activity = this.activity;
                // STATE_ENDED acts on non-live playback only, so a live stream stays open. Catch-up
                // keeps its stored position, while any other non-live stream has it cleared.
                if (activity.streamType != StreamType.LIVE) {
                    // The channel that just ended is taken at the current channelIndex.
                    Channel channel = activity.channels.get(activity.channelIndex);
                    PlayerActivity positionHost = this.activity;
                    if (positionHost.streamType != StreamType.CATCHUP) {
                        ChannelStore.INSTANCE.clearPosition(channel);
                    }
                    // Episodes of a series show the next-episode card instead of closing
                    if (channel.getSeriesId() != null) {
                        PlayerActivity episodeHost = this.activity;
                        // A next item must exist in the list. The last episode of a series, like
                        // any item without a series id, goes on to finish below.
                        if (episodeHost.channelIndex + 1 < episodeHost.channels.size()) {
                            PlayerActivity cardHost = this.activity;
                            PlayerTicker upNext = cardHost.upNextTask;
                            Handler handler = cardHost.handler;
                            List channels = cardHost.channels;
                            // getOrNull repeats the bounds check, and a null result finishes the
                            // activity without showing the card.
                            Channel next = (Channel) CollectionsKt.getOrNull(channels, cardHost.channelIndex + 1);
                            if (next != null) {
                                if (cardHost.touchVisible) {
                                    ((TextView) cardHost.findViewById(R.id.nextHint)).setText(R.string.up_next_hint_touch);
                                }
                                TextView nextTitle = cardHost.nextTitle;
                                if (nextTitle != null) {
                                    nextTitle.setText(next.getName());
                                    // The card starts full, with 8 seconds left and progress at
                                    // 1000. Any countdown is left to upNextTask, which is posted
                                    // at the end of this branch.
                                    cardHost.upNextSecondsLeft = 8;
                                    ProgressBar nextProgress = cardHost.nextProgress;
                                    if (nextProgress != null) {
                                        nextProgress.setProgress(1000);
                                        View nextCard = cardHost.nextCard;
                                        if (nextCard != null) {
                                            nextCard.setAlpha(0.0f);
                                            View slidingCard = cardHost.nextCard;
                                            if (slidingCard != null) {
                                                // The card starts transparent and 40 dp to the
                                                // right, converted with the display density (120 px
                                                // at density 3.0). It then fades in and slides into
                                                // place over 260 ms with a decelerating curve.
                                                slidingCard.setTranslationX(40.0f * cardHost.getResources().getDisplayMetrics().density);
                                                View shownCard = cardHost.nextCard;
                                                if (shownCard != null) {
                                                    shownCard.setVisibility(View.VISIBLE);
                                                    View animatedCard = cardHost.nextCard;
                                                    if (animatedCard != null) {
                                                        animatedCard.animate().alpha(1.0f).translationX(0.0f).setDuration(260L).setInterpolator(new DecelerateInterpolator(1.6f)).start();
                                                        // Removing before posting leaves at most one queued
                                                        // upNext, so repeated ends of playback never
                                                        // queue it twice.
                                                        handler.removeCallbacks(upNext);
                                                        handler.post(upNext);
                                                        return;
                                                    }
                                                    Intrinsics.throwUninitializedPropertyAccessException("nextCard");
                                                    throw null;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("nextCard");
                                                throw null;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("nextCard");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("nextCard");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("nextTitle");
                                throw null;
                            }
                            cardHost.finish();
                            return;
                        }
                    }
                    // Reached for items that are not episodes and for the last episode; both close
                    // the player activity.
                    this.activity.finish();
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
    }
}

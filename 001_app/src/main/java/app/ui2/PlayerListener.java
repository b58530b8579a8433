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

/**
 * Reacts to player callbacks for one PlayerActivity. It keeps the screen, spinner, error box and
 * next-episode card in step with playback, and it drives the retry loop for failed streams. Every
 * view it touches must already be set on the activity, because reading one that is not throws
 * instead of skipping.
 */
public final class PlayerListener implements Player.Listener {

    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // The screen is held awake only while playback runs, so a paused or stopped player lets
        // the device sleep.
        View playerView = this.activity.playerView;
        if (playerView != null) {
            playerView.setKeepScreenOn(isPlaying);
            this.activity.updatePauseMark();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("playerView");
        throw null;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        StreamType streamType = StreamType.LIVE;
        Intrinsics.checkNotNullParameter(error, "error");
        String string;
        PlayerActivity activity = this.activity;
        ExoPlayer exoPlayer = activity.player;
        // 1002: behind the live window, restart the current player in place
        if (error.errorCode == 1002 && exoPlayer != null) {
            // This path neither releases the player nor touches retryCount, so repeated
            // behind-live-window errors never count toward the retry limit. With no player, the
            // error falls through to the normal retry path below.
            exoPlayer.seekToDefaultPosition();
            exoPlayer.prepare();
            return;
        }
        // The value from getCurrentPosition() is kept as the resume point only for non-live streams and only when
        // it is above 3000. It is read here because the player is released on the next step. A
        // live stream never gets a resume point from an error.
        if (exoPlayer != null && activity.streamType != streamType && exoPlayer.getCurrentPosition() > 3000L) {
            PlayerActivity playerActivity = this.activity;
            playerActivity.resumePosition = exoPlayer.getCurrentPosition();
        }
        this.activity.releasePlayer();
        PlayerActivity playerActivity2 = this.activity;
        int i = playerActivity2.retryCount;
        // This allows five retries per run of failures: retryCount 0 to 4 leads to a retry and is
        // raised to 1 to 5. The error that arrives with retryCount already at 5 ends the loop and
        // shows the error box. The count returns to 0 only when playback reaches state 3.
        if (i < 5) {
            i++;
            playerActivity2.retryCount = i;
            if (playerActivity2.streamType == streamType) {
                // On the second live retry switch to the other stream extension
                if (i == 2 && playerActivity2.sourceOverride == null) {
                    List list = UrlUtils.vodExtensions;
                    String url = ((Channel) playerActivity2.channels.get(playerActivity2.channelIndex)).getUrl();
                    Intrinsics.checkNotNullParameter(url, "url");
                    kotlin.text.Regex regex = UrlUtils.liveUrlRegex;
                    if (regex.toPattern().matcher(url).find()) {
                        // The swap applies only to URLs matched by liveUrlRegex. The current
                        // extension is saveDir2, or the stored setting when that is null. "m3u8"
                        // becomes "ts", and any other value becomes "m3u8".
                        String string2 = UrlUtils.saveDir2;
                        if (string2 == null) {
                            AppSettings instance = AppSettings.INSTANCE;
                            string2 = AppSettings.getXtreamLiveExt(this.activity);
                        }
                        String nextExt = string2.equals("m3u8") ? "ts" : "m3u8";
                        // The override is only a trial. It is copied into saveDir2 once playback
                        // reaches state 3, and it is dropped when retries run out.
                        this.activity.sourceOverride = nextExt;
                    }
                }
            }
            View spinner = this.activity.bufferSpinner;
            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
                PlayerActivity playerActivity3 = this.activity;
                // From the second retry of a non-live stream, each retry steps the resume point
                // back 8000 while it is above 12000. For example, 20000 becomes 12000 and then
                // stays there, while 13000 becomes 5000.
                if (playerActivity3.streamType != streamType && playerActivity3.retryCount >= 2) {
                    long resumePos = playerActivity3.resumePosition;
                    if (resumePos > 12000L) {
                        playerActivity3.resumePosition = resumePos - 8000L;
                    }
                }
                PlayerActivity playerActivity4 = this.activity;
                // The delay grows with each attempt: 900 ms for the first retry, 1800 for the
                // second, and up to 4500 for the fifth.
                playerActivity4.handler.postDelayed(playerActivity4.replayTask, playerActivity4.retryCount * 900L);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
        // Out of retries: playback is suspended and any trial extension is dropped, so it is never
        // committed to saveDir2.
        playerActivity2.suspended = true;
        playerActivity2.sourceOverride = null;
        View spinner2 = this.activity.bufferSpinner;
        if (spinner2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
        spinner2.setVisibility(View.GONE);
        PlayerActivity playerActivity5 = this.activity;
        TextView errorText = playerActivity5.errorText;
        if (errorText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorText");
            throw null;
        }
        int errorCode = error.errorCode;
        // Decoder codes 4001 and 4005 get the format message, 2001 and 2002 the connection
        // message, and 2003 and 2004 the provider message. Any other code shows the generic prefix
        // followed by the code's name from the table below.
        if (errorCode != 4001 && errorCode != 4005) {
            switch (errorCode) {
                case 2001:
                case 2002:
                    string = playerActivity5.getString(R.string.player_err_connection);
                    break;
                case 2003:
                case 2004:
                    string = playerActivity5.getString(R.string.player_err_provider);
                    break;
                default: {
                    String prefix = playerActivity5.getString(R.string.playback_error);
                    String codeName;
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
                            // Codes with no name are labelled by range: 1000000 and above as
                            // custom, anything lower as invalid.
                            codeName = error.errorCode >= 1000000 ? "custom error code" : "invalid error code";
                            break;
                    }
                    string = prefix + " (" + codeName + ")";
                    break;
                }
            }
        } else {
            string = playerActivity5.getString(R.string.player_err_format);
        }
        errorText.setText(string);
        PlayerActivity playerActivity6 = this.activity;
        // The hint text is replaced by its touch variant only when touchVisible is set; otherwise
        // the layout's own text stays.
        if (playerActivity6.touchVisible) {
            ((TextView) playerActivity6.findViewById(R.id.errorHint)).setText(R.string.retry_hint_touch);
        }
        View view = this.activity.errorBox;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Animations animations = Animations.INSTANCE;
            LinearLayout linearLayout = this.activity.errorBox;
            if (linearLayout != null) {
                // The pop-in follows the visibility change. The runnable with 15 is posted 380 ms
                // later on the box's own queue.
                Animations.popIn(linearLayout, 0L);
                PlayerActivity playerActivity7 = this.activity;
                View view2 = playerActivity7.errorBox;
                if (view2 != null) {
                    view2.postDelayed(new PlayerActionRunnable(playerActivity7, 15), 380L);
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
        // Only reason 1 updates resumePosition; every other reason leaves it unchanged.
        if (reason == 1) {
            this.activity.resumePosition = newPosition.positionMs;
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        int i = PlayerActivity.mode;
        // The pause mark is refreshed on every call, but the current channel's badge is refreshed
        // only while the banner is visible.
        this.activity.updatePauseMark();
        PlayerActivity playerActivity = this.activity;
        View bannerView = playerActivity.banner;
        if (bannerView != null) {
            if (bannerView.getVisibility() == View.VISIBLE) {
                PlayerActivity playerActivity2 = this.activity;
                playerActivity2.updateBadge((Channel) playerActivity2.channels.get(playerActivity2.channelIndex));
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
            // The spinner is shown in state 2 only; every other state hides it, including states 3
            // and 4.
            if (playbackState == 2) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            spinner.setVisibility(visibility);
            // Reaching state 3 ends a failure run. The error box hides, and suspension and
            // retryCount reset so the next error gets a fresh five retries. A trial extension that
            // has now worked is stored in saveDir2.
            if (playbackState == 3) {
                View view = this.activity.errorBox;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    PlayerActivity activity = this.activity;
                    activity.suspended = false;
                    activity.retryCount = 0;
                    String newExt = activity.sourceOverride;
                    if (newExt != null) {
                        List list = UrlUtils.vodExtensions;
                        UrlUtils.saveDir2 = newExt;
                        this.activity.sourceOverride = null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("errorBox");
                    throw null;
                }
            }
            if (playbackState == 4) {
                PlayerActivity activity2 = this.activity;
                // State 4 acts on non-live playback only, so a live stream stays open. Catch-up
                // keeps its stored position, while any other non-live stream has it cleared.
                if (activity2.streamType != StreamType.LIVE) {
                    Channel channel = (Channel) activity2.channels.get(activity2.channelIndex);
                    PlayerActivity activity3 = this.activity;
                    if (activity3.streamType != StreamType.CATCHUP) {
                        ChannelStore.INSTANCE.clearPosition(channel);
                    }
                    // Episodes of a series show the next-episode card instead of closing
                    if (channel.getSeriesId() != null) {
                        PlayerActivity activity4 = this.activity;
                        // A following entry in channels is required. The last episode, or a
                        // channel without a series, closes the activity.
                        if (activity4.channelIndex + 1 < activity4.channels.size()) {
                            PlayerActivity activity5 = this.activity;
                            PlayerTicker hideNextCard = activity5.hideNextCardTask;
                            Handler handler = activity5.handler;
                            List channels = activity5.channels;
                            Channel next = (Channel) CollectionsKt.getOrNull(channels, activity5.channelIndex + 1);
                            // When no next entry is obtained, the activity finishes as well.
                            if (next != null) {
                                if (activity5.touchVisible) {
                                    ((TextView) activity5.findViewById(R.id.nextHint)).setText(R.string.up_next_hint_touch);
                                }
                                TextView textView = activity5.nextTitle;
                                if (textView != null) {
                                    textView.setText(next.getName());
                                    activity5.keyRepeatCount = 8;
                                    ProgressBar progressBar = activity5.nextProgress;
                                    if (progressBar != null) {
                                        progressBar.setProgress(1000);
                                        View view2 = activity5.nextCard;
                                        if (view2 != null) {
                                            view2.setAlpha(0.0f);
                                            View view3 = activity5.nextCard;
                                            if (view3 != null) {
                                                // The card starts transparent and 40 dp to the
                                                // right, then slides in over 260 ms. At density 2.0
                                                // that offset is 80 px.
                                                view3.setTranslationX(40.0f * activity5.getResources().getDisplayMetrics().density);
                                                View view4 = activity5.nextCard;
                                                if (view4 != null) {
                                                    view4.setVisibility(View.VISIBLE);
                                                    View view5 = activity5.nextCard;
                                                    if (view5 != null) {
                                                        view5.animate().alpha(1.0f).translationX(0.0f).setDuration(260L).setInterpolator(new DecelerateInterpolator(1.6f)).start();
                                                        // Removing before posting leaves at most one queued
                                                        // hideNextCard, so repeated ends of playback never
                                                        // queue it twice.
                                                        handler.removeCallbacks(hideNextCard);
                                                        handler.post(hideNextCard);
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
                            activity5.finish();
                            return;
                        }
                    }
                    this.activity.finish();
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("spinner");
            throw null;
        }
    }
}

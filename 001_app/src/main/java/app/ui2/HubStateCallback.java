/*
 * Callback on hub list items whose behaviour is chosen by mode: 0 opens the clicked item, 1 opens
 * movie details for a non-live channel, and any other mode rebuilds the hero area for the focused
 * item. Action tiles open a tab or another screen by their id, series items open the series detail
 * screen, and channel items go to AppUtils.openChannel. On focus, the hero's backdrop, eyebrow and
 * text are rebuilt from the item: action tiles get a tinted glow, series get their cover and
 * non-live channels their logo. Each mode returns Unit and throws if a view it needs (rowsView,
 * heroBackdrop or heroEyebrow) has not been set.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.HubActivity;
import bzh.fluxtv.player.MovieDetailActivity;
import bzh.fluxtv.player.Programme;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SeriesItem;
import bzh.fluxtv.player.SetupActivity;
import coil.util.CoilUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import settings.AutoUpdateToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class HubStateCallback implements Function1<Object, Unit> {

    public final int mode;
    public final HubActivity activity;

    public HubStateCallback(HubActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // mode 0 opens the clicked item, mode 1 opens the movie details of a non-live channel, other modes update the hero on focus
    @Override 
    public final Unit invoke(Object value) {
        int mode = this.mode;
        HubActivity hubActivity = this.activity;
        switch (mode) {
            case 0:
                ListItem clickedItem = (ListItem) value;
                boolean startupLaunched = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(clickedItem, "it");
                if (clickedItem instanceof ActionItem) {
                    // The id picks the target: "lib" opens the ACCUEIL tab, "guide" starts the
                    // guide screen, and any id not listed here starts the setup screen.
                    switch (((ActionItem) clickedItem).id) {
                        case "series":
                            hubActivity.openTab(MainTab.SERIES);
                            break;
                        case "tv":
                            hubActivity.openTab(MainTab.TV);
                            break;
                        case "lib":
                            hubActivity.openTab(MainTab.ACCUEIL);
                            break;
                        case "films":
                            hubActivity.openTab(MainTab.FILMS);
                            break;
                        case "guide":
                            hubActivity.startActivity(new Intent(hubActivity, GuideActivity.class));
                            break;
                        default:
                            hubActivity.startActivity(new Intent(hubActivity, SetupActivity.class));
                            break;
                    }
                } else if (clickedItem instanceof SeriesItemWrapper) {
                    SeriesItem seriesItem = ((SeriesItemWrapper) clickedItem).series;
                    Intrinsics.checkNotNullParameter(seriesItem, "s");
                    // The series id, name, cover and plot travel as extras under these keys, so
                    // the detail screen must read the same keys.
                    Intent intent = new Intent(hubActivity, SeriesDetailActivity.class);
                    intent.putExtra("series_id", seriesItem.getSeriesId());
                    intent.putExtra("series_name", seriesItem.getName());
                    intent.putExtra("series_cover", seriesItem.getCover());
                    intent.putExtra("series_plot", seriesItem.getPlot());
                    hubActivity.startActivity(intent);
                } else {
                    // A ListItem of any other type throws NoWhenBranchMatchedException.
                    if (!(clickedItem instanceof ChannelItem)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    AppUtils.openChannel(hubActivity, ((ChannelItem) clickedItem).channel);
                }
                return Unit.INSTANCE;
            case 1:
                ListItem longPressedItem = (ListItem) value;
                boolean launchedOnLongPress = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(longPressedItem, "p");
                // An item that is not a channel does nothing here, and neither does a live
                // channel.
                ChannelItem channelItem = longPressedItem instanceof ChannelItem ? (ChannelItem) longPressedItem : null;
                if (channelItem != null) {
                    Channel channel = channelItem.channel;
                    List vodExtensions = UrlUtils.vodExtensions;
                    // Only a channel whose URL isLiveStream rejects gets the movie detail screen.
                    if (!UrlUtils.isLiveStream(channel.getUrl())) {
                        hubActivity.startActivity(AppUtils.buildMovieDetailIntent(hubActivity, channel));
                    }
                }
                return Unit.INSTANCE;
            default:
                ListItem focusedItem = (ListItem) value;
                boolean launchedOnFocus = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(focusedItem, "it");
                // True for content items, false for action tiles. The 240 ms slide runs only when
                // this value changes, and heroShowsContent keeps the last value.
                boolean isContent = !(focusedItem instanceof ActionItem);
                if (isContent != hubActivity.heroShowsContent) {
                    hubActivity.heroShowsContent = isContent;
                    Animations animations = Animations.INSTANCE;
                    RecyclerView recyclerView = hubActivity.rowsView;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                        throw null;
                    }
                    Animations.slideIntoPlace(recyclerView, 240L, new AutoUpdateToggle(hubActivity, isContent, 3));
                }
                if (focusedItem instanceof ActionItem) {
                    ActionItem actionItem = (ActionItem) focusedItem;
                    String actionId = actionItem.id;
                    String glowKey = "glow:".concat(actionId);
                    // currentBackdropUrl holds either an image URL or "glow:" plus the action id.
                    // Focusing the same tile again therefore skips the whole rebuild, and the
                    // prefix tells the next tile whether the current backdrop is a glow.
                    if (!Intrinsics.areEqual(glowKey, hubActivity.currentBackdropUrl)) {
                        String previousBackdrop = hubActivity.currentBackdropUrl;
                        boolean previousWasGlow = previousBackdrop != null ? StringsKt.startsWith(previousBackdrop, "glow:", false) : false;
                        hubActivity.currentBackdropUrl = glowKey;
                        ImageView backdrop = hubActivity.heroBackdrop;
                        Pair glowColors;
                        if (backdrop == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                            throw null;
                        }
                        // Cancels any image request still loading into the backdrop, so a late
                        // cover or logo cannot replace the glow.
                        CoilUtils.dispose(backdrop);
                        // Each listed action id has its own pair of inner and outer colours; any
                        // other id shares the last pair.
                        switch (actionId) {
                            case "series":
                                glowColors = new Pair(14362487, 8266446);
                                break;
                            case "tv":
                                glowColors = new Pair(8141549, 4405450);
                                break;
                            case "lib":
                                glowColors = new Pair(14251782, 11817737);
                                break;
                            case "films":
                                glowColors = new Pair(15357964, 12456508);
                                break;
                            case "guide":
                                glowColors = new Pair(5195493, 223649);
                                break;
                            default:
                                glowColors = new Pair(6583435, 3359061);
                                break;
                        }
                        int innerColor = ((Number) glowColors.getFirst()).intValue();
                        int outerColor = ((Number) glowColors.getSecond()).intValue();
                        // Before layout the backdrop's width is 0, so the screen width in pixels
                        // is used instead. For example, a width of 1920 gives a radius of 1920 ×
                        // 0.55 = 1056 pixels.
                        Integer measuredWidth = Integer.valueOf(hubActivity.heroBackdrop.getWidth());
                        if (measuredWidth.intValue() <= 0) {
                            measuredWidth = null;
                        }
                        int glowWidth = measuredWidth != null ? measuredWidth.intValue() : hubActivity.getResources().getDisplayMetrics().widthPixels;
                        // radial glow tinted per action
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        // Radial gradient, centred 76% across and 30% down.
                        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gradientDrawable.setGradientCenter(0.76f, 0.3f);
                        gradientDrawable.setGradientRadius(glowWidth * 0.55f);
                        // Each colour has fixed bits ORed into its top byte, which in Android's
                        // ARGB ints sets its alpha. The last stop, 0, is fully transparent, so the
                        // glow fades out at its edge.
                        gradientDrawable.setColors(new int[]{innerColor | -805306368, outerColor | 1610612736, 0});
                        Drawable oldDrawable = hubActivity.heroBackdrop.getDrawable();
                        // cross-fade only from a visible previous glow
                        if (!previousWasGlow || oldDrawable == null || !(hubActivity.heroBackdrop.getAlpha() > 0.0f)) {
                            // Without a visible previous glow, the new glow replaces the image
                            // outright and the backdrop's alpha animates to 0.9 over 380 ms, which
                            // also brings back a backdrop whose alpha was 0.
                            ImageView glowTarget = hubActivity.heroBackdrop;
                            if (glowTarget == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            glowTarget.setImageDrawable(gradientDrawable);
                            ImageView fadeTarget = hubActivity.heroBackdrop;
                            if (fadeTarget == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            fadeTarget.animate().alpha(0.9f).setDuration(380L).start();
                        } else {
                            // The old and new drawables cross-fade over 320 ms while the
                            // backdrop's alpha stays as it is.
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{oldDrawable, gradientDrawable});
                            transitionDrawable.setCrossFadeEnabled(true);
                            ImageView crossFadeTarget = hubActivity.heroBackdrop;
                            if (crossFadeTarget == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            crossFadeTarget.setImageDrawable(transitionDrawable);
                            transitionDrawable.startTransition(320);
                        }
                    }
                    TextView eyebrow = hubActivity.heroEyebrow;
                    if (eyebrow == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                        throw null;
                    }
                    eyebrow.setText(R.string.hub_eyebrow);
                    // Action tiles show their label and hint, with an empty third line.
                    hubActivity.setHeroText(actionItem.label, actionItem.hint, "");
                } else {
                    if (focusedItem instanceof SeriesItemWrapper) {
                        SeriesItem seriesItem = ((SeriesItemWrapper) focusedItem).series;
                        // Content items hand their image to setBackdrop; the glow branch above
                        // runs only for action tiles.
                        hubActivity.setBackdrop(seriesItem.getCover());
                        TextView eyebrow = hubActivity.heroEyebrow;
                        if (eyebrow == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                            throw null;
                        }
                        eyebrow.setText(R.string.tab_series);
                        String name = seriesItem.getName();
                        String genre = seriesItem.getGenre();
                        // A null genre passes an empty list instead of split genres.
                        SpannableStringBuilder metaLine = AppUtils.buildMetaLine(hubActivity, genre != null ? splitGenres(genre) : Collections.<String>emptyList(), seriesItem.getRating());
                        String plot = seriesItem.getPlot();
                        if (plot == null) {
                            plot = "";
                        }
                        hubActivity.setHeroText(name, metaLine, plot);
                    } else if (focusedItem instanceof ChannelItem) {
                        Channel channel = ((ChannelItem) focusedItem).channel;
                        List vodExtensionList = UrlUtils.vodExtensions;
                        // Live channels pass null to setBackdrop; only non-live channels pass
                        // their logo.
                        hubActivity.setBackdrop(UrlUtils.isLiveStream(channel.getUrl()) ? null : channel.getLogo());
                        TextView eyebrow = hubActivity.heroEyebrow;
                        if (eyebrow == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                            throw null;
                        }
                        eyebrow.setText(UrlUtils.isLiveStream(channel.getUrl()) ? R.string.badge_live : R.string.hub_hero_eyebrow);
                        // Resume position in ms, or 0 when none is saved for this channel id.
                        PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel.getId());
                        long savedPositionMs = position != null ? position.position : 0L;
                        Pair programmes;
                        // The current programme is looked up only for live channels. Other
                        // channels get an empty pair, so without a resume position their subtitle
                        // falls back to the group label.
                        if (UrlUtils.isLiveStream(channel.getUrl())) {
                            programmes = ChannelRepository.INSTANCE.getCurrentProgramme(channel);
                        } else {
                            programmes = new Pair(null, null);
                        }
                        Programme current = (Programme) programmes.getFirst();
                        String channelName = channel.getName();
                        String subtitle;
                        // a saved position of at least 15 s shows where playback resumes
                        if (savedPositionMs >= 15000) {
                            // For example, 3,725,000 ms gives hours = 1 and minutes = 125,000 /
                            // 60,000 = 2, formatted with duration_hm, while 900,000 ms gives 0
                            // hours and 15 minutes, formatted with duration_m; leftover seconds
                            // are dropped.
                            long hours = savedPositionMs / 3600000;
                            long minutes = (savedPositionMs % 3600000) / 60000;
                            String duration;
                            if (hours > 0) {
                                duration = hubActivity.getString(R.string.duration_hm, hours, minutes);
                            } else {
                                duration = hubActivity.getString(R.string.duration_m, minutes);
                            }
                            Intrinsics.checkNotNullExpressionValue(duration, "getString(...)");
                            subtitle = hubActivity.getString(R.string.resume_at, duration) + "   " + ChannelRepository.INSTANCE.getGroupLabel(channel.getGroup());
                        } else if (current != null) {
                            // Below 15 s, a live channel with a current programme shows that
                            // programme's start time in clockFormat followed by its title;
                            // otherwise the group label is shown.
                            subtitle = hubActivity.clockFormat.format(new Date(current.getStart())) + "   " + current.getTitle();
                        } else {
                            subtitle = ChannelRepository.INSTANCE.getGroupLabel(channel.getGroup());
                        }
                        hubActivity.setHeroText(channelName, subtitle, "");
                    } else {
                        // A ListItem of any other type throws NoWhenBranchMatchedException.
                        throw new NoWhenBranchMatchedException();
                    }
                }
                return Unit.INSTANCE;
        }
    }

    /** "Drame, Comédie" → ["Drame", "Comédie"]. */
    private static List<String> splitGenres(String genre) {
        List<String> parts = new ArrayList<>();
        // Each comma-separated piece is trimmed. An empty piece in the middle stays as an empty
        // string, but String.split drops trailing empty pieces, so "Drame," gives only ["Drame"].
        for (String part : genre.split(",")) parts.add(part.trim());
        return parts;
    }
}

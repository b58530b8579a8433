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

/**
 * One Function1 for three hub callbacks, picked by mode. Every branch returns Unit.
 */
public final class HubStateCallback implements Function1<Object, Unit> {

    public final int mode;
    public final HubActivity activity;

    public HubStateCallback(HubActivity hubActivity, int i) {
        this.mode = i;
        this.activity = hubActivity;
    }

    // mode 0 opens the clicked item, mode 1 opens the movie details of a non-live channel, other modes update the hero on focus
    @Override 
    public final Unit invoke(Object obj) {
        int i = this.mode;
        HubActivity hubActivity = this.activity;
        switch (i) {
            case 0:
                ListItem listItem = (ListItem) obj;
                boolean z = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(listItem, "it");
                if (listItem instanceof ActionItem) {
                    // Any id not listed below opens SetupActivity.
                    switch (((ActionItem) listItem).id) {
                        case "series":
                            hubActivity.openTab(MainTab.SERIES);
                            break;
                        case "tv":
                            hubActivity.openTab(MainTab.TV);
                            break;
                        case "lib":
                            // lib maps to the ACCUEIL tab.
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
                } else if (listItem instanceof SeriesItemWrapper) {
                    SeriesItem seriesItem = ((SeriesItemWrapper) listItem).series;
                    Intrinsics.checkNotNullParameter(seriesItem, "s");
                    // The series reaches the detail screen only through these four extras.
                    Intent intent2 = new Intent(hubActivity, (Class<?>) SeriesDetailActivity.class);
                    intent2.putExtra("series_id", seriesItem.getSeriesId());
                    intent2.putExtra("series_name", seriesItem.getName());
                    intent2.putExtra("series_cover", seriesItem.getCover());
                    intent2.putExtra("series_plot", seriesItem.getPlot());
                    hubActivity.startActivity(intent2);
                } else {
                    // A ListItem of any other type throws NoWhenBranchMatchedException.
                    if (!(listItem instanceof ChannelItem)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    AppUtils.openChannel(hubActivity, ((ChannelItem) listItem).channel);
                }
                return Unit.INSTANCE;
            case 1:
                ListItem listItem2 = (ListItem) obj;
                boolean z2 = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(listItem2, "p");
                ChannelItem channelItem = listItem2 instanceof ChannelItem ? (ChannelItem) listItem2 : null;
                if (channelItem != null) {
                    Channel channel = channelItem.channel;
                    List list = UrlUtils.vodExtensions;
                    // Live channels are ignored here; only non-live channels open movie details.
                    if (!UrlUtils.isLiveStream(channel.getUrl())) {
                        hubActivity.startActivity(AppUtils.buildMovieDetailIntent(hubActivity, channel));
                    }
                }
                return Unit.INSTANCE;
            default:
                ListItem listItem3 = (ListItem) obj;
                boolean z3 = HubActivity.startupLaunched;
                Intrinsics.checkNotNullParameter(listItem3, "it");
                // True for content items, false for action tiles. The 240 ms slide runs only when
                // this value changes, and pendingRefresh keeps the last value.
                boolean z4 = !(listItem3 instanceof ActionItem);
                if (z4 != hubActivity.pendingRefresh) {
                    hubActivity.pendingRefresh = z4;
                    Animations animations = Animations.INSTANCE;
                    RecyclerView recyclerView = hubActivity.rowsView;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                        throw null;
                    }
                    Animations.slideIntoPlace(recyclerView, 240L, new AutoUpdateToggle(hubActivity, z4, 3));
                }
                if (listItem3 instanceof ActionItem) {
                    ActionItem actionItem = (ActionItem) listItem3;
                    String str = actionItem.id;
                    // The glow: prefix keys action backdrops. Focusing the same action again
                    // leaves the backdrop untouched.
                    String str2 = "glow:".concat(str);
                    if (!Intrinsics.areEqual(str2, hubActivity.currentBackdropUrl)) {
                        String str3 = hubActivity.currentBackdropUrl;
                        // Captured before currentBackdropUrl is overwritten. Only a previous glow
                        // may cross-fade.
                        boolean zStartsWith = str3 != null ? StringsKt.startsWith(str3, "glow:", false) : false;
                        hubActivity.currentBackdropUrl = str2;
                        ImageView imageView = hubActivity.heroBackdrop;
                        Pair glowColors;
                        if (imageView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                            throw null;
                        }
                        CoilUtils.dispose(imageView);
                        // Each id has its own colour pair, and unlisted ids share the default
                        // pair.
                        switch (str) {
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
                        int iIntValue = ((Number) glowColors.getFirst()).intValue();
                        int iIntValue2 = ((Number) glowColors.getSecond()).intValue();
                        // Width is 0 before layout, so the screen width is used instead. A 1920 px
                        // width gives a radius of 1920 × 0.55 = 1056 px.
                        Integer numValueOf = Integer.valueOf(hubActivity.heroBackdrop.getWidth());
                        if (numValueOf.intValue() <= 0) {
                            numValueOf = null;
                        }
                        int iIntValue3 = numValueOf != null ? numValueOf.intValue() : hubActivity.getResources().getDisplayMetrics().widthPixels;
                        // radial glow tinted per action
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        // Type 1 is RADIAL_GRADIENT, centred 76% across and 30% down.
                        gradientDrawable.setGradientType(1);
                        gradientDrawable.setGradientCenter(0.76f, 0.3f);
                        gradientDrawable.setGradientRadius(iIntValue3 * 0.55f);
                        // The colours carry no alpha byte, so the OR adds it. -805306368 is
                        // 0xD0000000 and 1610612736 is 0x60000000, fading to transparent 0.
                        gradientDrawable.setColors(new int[]{iIntValue | -805306368, iIntValue2 | 1610612736, 0});
                        Drawable drawableOldDrawable = hubActivity.heroBackdrop.getDrawable();
                        // cross-fade only from a visible previous glow
                        if (!zStartsWith || drawableOldDrawable == null || !(hubActivity.heroBackdrop.getAlpha() > 0.0f)) {
                            // Without a visible previous glow, the new glow is set directly and
                            // faded to alpha 0.9 over 380 ms.
                            ImageView imageView2 = hubActivity.heroBackdrop;
                            if (imageView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            imageView2.setImageDrawable(gradientDrawable);
                            ImageView imageView3 = hubActivity.heroBackdrop;
                            if (imageView3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            imageView3.animate().alpha(0.9f).setDuration(380L).start();
                        } else {
                            // Cross-fades from whatever drawable is showing to the new glow over
                            // 320 ms.
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{drawableOldDrawable, gradientDrawable});
                            transitionDrawable.setCrossFadeEnabled(true);
                            ImageView imageView4 = hubActivity.heroBackdrop;
                            if (imageView4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("heroBackdrop");
                                throw null;
                            }
                            imageView4.setImageDrawable(transitionDrawable);
                            transitionDrawable.startTransition(320);
                        }
                    }
                    // The eyebrow and hero text refresh on every focus, even when the glow key is
                    // unchanged.
                    TextView textView = hubActivity.heroEyebrow;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                        throw null;
                    }
                    textView.setText(R.string.hub_eyebrow);
                    hubActivity.setHeroText(actionItem.label, actionItem.hint, "");
                } else {
                    if (listItem3 instanceof SeriesItemWrapper) {
                        SeriesItem seriesItem2 = ((SeriesItemWrapper) listItem3).series;
                        hubActivity.setBackdrop(seriesItem2.getCover());
                        TextView textView2 = hubActivity.heroEyebrow;
                        if (textView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                            throw null;
                        }
                        textView2.setText(R.string.tab_series);
                        String name = seriesItem2.getName();
                        String genre = seriesItem2.getGenre();
                        // A null genre passes an empty list instead of split genres.
                        SpannableStringBuilder spannableStringBuilderBuildInfoText = AppUtils.buildMetaLine(hubActivity, genre != null ? splitGenres(genre) : Collections.<String>emptyList(), seriesItem2.getRating());
                        String plot = seriesItem2.getPlot();
                        if (plot == null) {
                            plot = "";
                        }
                        hubActivity.setHeroText(name, spannableStringBuilderBuildInfoText, plot);
                    } else if (listItem3 instanceof ChannelItem) {
                        Channel channel2 = ((ChannelItem) listItem3).channel;
                        List list2 = UrlUtils.vodExtensions;
                        // Live channels show no backdrop image. Other channels use their logo.
                        hubActivity.setBackdrop(UrlUtils.isLiveStream(channel2.getUrl()) ? null : channel2.getLogo());
                        TextView textView3 = hubActivity.heroEyebrow;
                        if (textView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("heroEyebrow");
                            throw null;
                        }
                        textView3.setText(UrlUtils.isLiveStream(channel2.getUrl()) ? R.string.badge_live : R.string.hub_hero_eyebrow);
                        PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel2.getId());
                        // No saved position counts as 0 ms.
                        long j = position != null ? position.position : 0L;
                        Pair programmes;
                        // Only live channels look up the current programme. For others the pair is
                        // empty, so current is null.
                        if (UrlUtils.isLiveStream(channel2.getUrl())) {
                            programmes = ChannelRepository.INSTANCE.getCurrentProgramme(channel2);
                        } else {
                            programmes = new Pair(null, null);
                        }
                        Programme current = (Programme) programmes.getFirst();
                        String name2 = channel2.getName();
                        String subtitle;
                        // a saved position of at least 15 s shows where playback resumes
                        if (j >= 15000) {
                            // Example: 3 725 000 ms gives 1 h and (125 000 / 60 000) = 2 min.
                            // Below an hour only minutes show, so 15 s to 59 s reads as 0 min.
                            long j2 = j / 3600000;
                            long j3 = (j % 3600000) / 60000;
                            String string;
                            if (j2 > 0) {
                                string = hubActivity.getString(R.string.duration_hm, j2, j3);
                            } else {
                                string = hubActivity.getString(R.string.duration_m, j3);
                            }
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            subtitle = hubActivity.getString(R.string.resume_at, string) + "   " + ChannelRepository.INSTANCE.getGroupLabel(channel2.getGroup());
                        } else if (current != null) {
                            // Formats the current programme's start with clockFormat, followed by
                            // its title.
                            subtitle = hubActivity.clockFormat.format(new Date(current.getStart())) + "   " + current.getTitle();
                        } else {
                            subtitle = ChannelRepository.INSTANCE.getGroupLabel(channel2.getGroup());
                        }
                        hubActivity.setHeroText(name2, subtitle, "");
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
        for (String part : genre.split(",")) parts.add(part.trim());
        return parts;
    }
}

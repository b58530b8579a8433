/*
 * Runs one of several deferred launcher tasks for LauncherActivity, picked by the action code.
 * Code 0 sets the backdrop for the focused card, 1 may start a live preview of a focused live
 * channel, and 2 launches a details load for a focused film or resume card that has none. Code 3
 * opens the ambient screen and loads details for up to six films; 4 to 6 and the default each
 * forward to a single activity method. Every branch reads the activity's fields when it runs, not
 * when the task was built, and branches that need stage, ambient, rowsAdapter or rowsView throw if
 * that field is null.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.phonelink.DispatchTask;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class LauncherRunnable implements Runnable {
    public final int action;

    public final LauncherActivity activity;

    /**
     * action is not range-checked, so any value above 6 runs the default branch, which updates the
     * network icon.
     */
    public LauncherRunnable(LauncherActivity launcherActivity, int action) {
        this.action = action;
        this.activity = launcherActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        LauncherActivity launcherActivity = this.activity;
        switch (action) {
            case 0: {
                // A null focused card leaves the backdrop unchanged. Each card type gets its own
                // backdrop, and an unhandled HomeItem subtype throws NoWhenBranchMatchedException.
                HomeItem homeItem = launcherActivity.focusedCard;
                if (homeItem != null) {
                    if (homeItem instanceof LiveStreamKey) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        // Live cards always get the fixed color -10789648, which is also the
                        // fallback color used by the app and action branches below.
                        backdropController.showColor(-10789648);
                        break;
                    } else if (homeItem instanceof ResumeChannelKey) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        ChannelDetails channelDetails = ChannelDetails.INSTANCE;
                        ResumeChannelKey resumeChannelKey = (ResumeChannelKey) homeItem;
                        // showArt receives the details' backdrop when ChannelDetails has an entry
                        // for the channel, otherwise null, plus the channel logo as the second
                        // image.
                        ChannelInfo channelInfo = ChannelDetails.findChannelInfo(launcherActivity, resumeChannelKey.channel);
                        backdropController.showArt(channelInfo != null ? channelInfo.backdrop : null, resumeChannelKey.channel.getLogo());
                        break;
                    } else if (homeItem instanceof MovieStreamKey) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        ChannelDetails channelDetails = ChannelDetails.INSTANCE;
                        MovieStreamKey movieStreamKey = (MovieStreamKey) homeItem;
                        ChannelInfo channelInfo = ChannelDetails.findChannelInfo(launcherActivity, movieStreamKey.channel);
                        backdropController.showArt(channelInfo != null ? channelInfo.backdrop : null, movieStreamKey.channel.getLogo());
                        break;
                    } else if (homeItem instanceof SeriesResumeKey) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        SeriesResumeKey seriesResumeKey = (SeriesResumeKey) homeItem;
                        // Series cards take both images straight from the item, without a
                        // ChannelDetails lookup.
                        backdropController.showArt(seriesResumeKey.item.getBackdrop(), seriesResumeKey.item.getCover());
                        break;
                    } else if (homeItem instanceof AppItem) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        HashMap colorCache = BackdropController.cache;
                        AppEntry appEntry = ((AppItem) homeItem).app;
                        String key = appEntry.packageName;
                        // The banner is preferred over the icon; with neither, the color stays
                        // -10789648 and nothing is cached.
                        Drawable drawable = appEntry.banner;
                        if (drawable == null) {
                            drawable = appEntry.icon;
                        }
                        int color = -10789648;
                        // Weighted average of the opaque, saturated pixels of the app art, cached per app
                        colorLookup:
                        if (drawable != null) {
                            Integer cached;
                            // The cache is locked separately for the lookup and the store, not
                            // across the computation. Two runs for the same package can therefore
                            // both compute and both put, and the later put replaces the earlier
                            // one.
                            synchronized (colorCache) {
                                cached = (Integer) colorCache.get(key);
                            }
                            if (cached != null) {
                                color = cached.intValue();
                            } else {
                                try {
                                    // The art is drawn into a 24 by 24 bitmap, so 576 pixels are
                                    // sampled whatever the drawable's own size.
                                    Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
                                    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                                    Canvas canvas = new Canvas(bitmap);
                                    // Drawing uses a new drawable from the constant state, then
                                    // mutated, so setting its bounds leaves the app entry's
                                    // drawable as it was. A missing constant state, copy or
                                    // mutated drawable breaks straight to showColor with the
                                    // fallback, and nothing is cached.
                                    Drawable.ConstantState constantState = drawable.getConstantState();
                                    if (constantState == null) {
                                        color = -10789648;
                                        break colorLookup;
                                    }
                                    Drawable copy = constantState.newDrawable();
                                    if (copy == null) {
                                        color = -10789648;
                                        break colorLookup;
                                    }
                                    Drawable mutated = copy.mutate();
                                    if (mutated == null) {
                                        color = -10789648;
                                        break colorLookup;
                                    }
                                    mutated.setBounds(0, 0, 24, 24);
                                    mutated.draw(canvas);
                                    float[] hsv = new float[3];
                                    double totalWeight = 0.0;
                                    double red = 0.0;
                                    double green = 0.0;
                                    double blue = 0.0;
                                    for (int y = 0; y < 24; y++) {
                                        for (int x = 0; x < 24; x++) {
                                            int pixel = bitmap.getPixel(x, y);
                                            double alpha = Color.alpha(pixel) / 255.0;
                                            // Pixels with alpha under 0.2 (below 51 of 255) are
                                            // skipped. Each other pixel weighs (value + 0.2) ×
                                            // (saturation² + 0.08) × alpha, so bright, saturated
                                            // pixels dominate. For example, an opaque pixel with
                                            // S=1, V=1 weighs 1.2 × 1.08 = 1.296, while an opaque
                                            // grey with S=0, V=0.5 weighs 0.7 × 0.08 = 0.056.
                                            if (!(alpha < 0.2)) {
                                                Color.colorToHSV(pixel, hsv);
                                                float saturation = hsv[1];
                                                double weight = (hsv[2] + 0.2) * ((saturation * saturation + 0.08) * alpha);
                                                red = Color.red(pixel) * weight + red;
                                                green = Color.green(pixel) * weight + green;
                                                int pixelBlue = Color.blue(pixel);
                                                totalWeight += weight;
                                                blue = pixelBlue * weight + blue;
                                            }
                                        }
                                    }
                                    bitmap.recycle();
                                    // Every counted pixel has a positive weight, so a zero total
                                    // means all pixels were under the alpha cutoff, as with a
                                    // fully transparent icon, and the fallback is used.
                                    if (totalWeight <= 0.0) {
                                        color = -10789648;
                                    } else {
                                        // The weighted mean RGB is truncated to ints and converted
                                        // to HSV. It is then clamped to saturation 0.45–0.85 and
                                        // value 0.55–0.9, so even a grey or dark icon yields a
                                        // mid-bright, tinted color; for example, a mean with S 0.2
                                        // and V 0.95 becomes S 0.45 and V 0.9.
                                        Color.colorToHSV(Color.rgb((int) (red / totalWeight), (int) (green / totalWeight),
                                                (int) (blue / totalWeight)), hsv);
                                        hsv[1] = RangesKt.coerceIn(hsv[1], 0.45F, 0.85F);
                                        hsv[2] = RangesKt.coerceIn(hsv[2], 0.55F, 0.9F);
                                        color = Color.HSVToColor(hsv);
                                    }
                                } catch (Exception e) {
                                    // An exception while drawing or sampling falls back to
                                    // -10789648. That fallback is then cached for the package like
                                    // a computed color, so its art is not sampled again.
                                    color = -10789648;
                                }
                                synchronized (colorCache) {
                                    colorCache.put(key, color);
                                }
                            }
                        }
                        backdropController.showColor(color);
                        break;
                    } else if (homeItem instanceof HomeActionItem) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                        HashMap colorCache = BackdropController.cache;
                        String actionId = ((HomeActionItem) homeItem).id;
                        int actionColor;
                        // Known home action ids map to fixed colors, with films and demo sharing
                        // one; any other id uses the fallback -10789648.
                        switch (actionId) {
                            case "series":
                                actionColor = -2414729;
                                break;
                            case "tv":
                                actionColor = -8635667;
                                break;
                            case "lib":
                                actionColor = -2525434;
                                break;
                            case "demo":
                                actionColor = -1419252;
                                break;
                            case "films":
                                actionColor = -1419252;
                                break;
                            case "guide":
                                actionColor = -11581723;
                                break;
                            case "setup":
                                actionColor = -15887224;
                                break;
                            default:
                                actionColor = -10789648;
                                break;
                        }
                        backdropController.showColor(actionColor);
                        break;
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                break;
            }
            case 1: {
                HomeItem focusedCard = launcherActivity.focusedCard;
                // Only a focused live card can start a preview; any other card type gives a null
                // channel, and the task does nothing.
                LiveStreamKey liveStreamKey = focusedCard instanceof LiveStreamKey ? (LiveStreamKey) focusedCard : null;
                Channel channel = liveStreamKey != null ? liveStreamKey.channel : null;
                if (channel != null && LauncherHelper.isLivePreviewEnabled(launcherActivity) && launcherActivity.hasAccount()) {
                    List vodExtensions = UrlUtils.vodExtensions;
                    // The preview also needs a live-stream URL as judged by UrlUtils, and an
                    // activity that is not finishing and has window focus.
                    if (UrlUtils.isLiveStream(channel.getUrl()) && !launcherActivity.isFinishing() && launcherActivity.hasWindowFocus()) {
                        BackdropController backdropController = launcherActivity.stage;
                        if (backdropController != null) {
                            View view = backdropController.idleView;
                            // Nothing happens if the channel is already the preview's channel or
                            // is already pending, so re-running the task for the same focus does
                            // not restart the fade. Otherwise the channel id becomes pendingKey,
                            // and the idle view fades to full opacity over 220 ms. DispatchTask
                            // with code 7 then runs with the controller and channel when that fade
                            // ends.
                            if (!Intrinsics.areEqual(backdropController.preview.channelId, channel.getId()) && !Intrinsics.areEqual(backdropController.pendingKey, channel.getId())) {
                                backdropController.pendingKey = channel.getId();
                                // Cancelling first drops any running fade on the idle view, and a
                                // cancelled fade does not run its end action.
                                view.animate().cancel();
                                view.animate().alpha(1.0f).setDuration(220L).withEndAction(new app.phonelink.DispatchTask(7, backdropController, channel)).start();
                                break;
                            }
                        } else {
                            // stage is checked only after the other conditions pass, so a null
                            // stage throws only when a preview would be started.
                            Intrinsics.throwUninitializedPropertyAccessException("stage");
                            throw null;
                        }
                    }
                }
                break;
            }
            case 2: {
                HomeItem focusedCard = launcherActivity.focusedCard;
                if (focusedCard != null) {
                    Channel channel;
                    // Only film and resume-channel cards are looked up; any other focused card
                    // ends the task at once.
                    if (focusedCard instanceof MovieStreamKey) {
                        channel = ((MovieStreamKey) focusedCard).channel;
                    } else if (focusedCard instanceof ResumeChannelKey) {
                        channel = ((ResumeChannelKey) focusedCard).channel;
                    } else {
                        return;
                    }
                    ChannelDetails channelDetails = ChannelDetails.INSTANCE;
                    // ChannelLoader is launched in the activity's scope only when findChannelInfo
                    // returns null, so a card whose details are already found starts no load.
                    if (ChannelDetails.findChannelInfo(launcherActivity, channel) == null) {
                        BuildersKt.launch(launcherActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new ChannelLoader(launcherActivity, channel, focusedCard, null, 0));
                        break;
                    }
                }
                break;
            }
            case 3: {
                boolean splashShown = LauncherActivity.splashShown;
                // The ambient screen opens only if the activity is not finishing, no ambient view
                // exists yet and the window has focus.
                if (launcherActivity.isFinishing()) {
                    return;
                }
                AmbientScreen ambientScreen = launcherActivity.ambient;
                if (ambientScreen == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ambient");
                    throw null;
                }
                if (ambientScreen.view != null || !launcherActivity.hasWindowFocus()) {
                    return;
                }
                // A focused live card with a running preview (a non-null preview channel id)
                // postpones the ambient screen by restarting the idle timer instead.
                if (launcherActivity.focusedCard instanceof LiveStreamKey) {
                    BackdropController backdropController = launcherActivity.stage;
                    if (backdropController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stage");
                        throw null;
                    }
                    if (backdropController.preview.channelId != null) {
                        launcherActivity.resetIdleTimer();
                        return;
                    }
                }
                // Pending overlayRunnable callbacks are removed and the backdrop is reset before
                // the ambient screen is built.
                launcherActivity.handler.removeCallbacks(launcherActivity.overlayRunnable);
                BackdropController backdropController = launcherActivity.stage;
                if (backdropController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stage");
                    throw null;
                }
                backdropController.reset();
                HomeRowAdapter rowsAdapter = launcherActivity.rowsAdapter;
                if (rowsAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsAdapter");
                    throw null;
                }
                // Items from every row are collected into allCards in row order. rowsAdapter is
                // re-read for each row.
                IntRange rowRange = RangesKt.until(0, rowsAdapter.rows.size());
                ArrayList allCards = new ArrayList();
                Iterator iterator = rowRange.iterator();
                while (true) {
                    IntIterator rowIterator = (IntIterator) iterator;
                    if (!rowIterator.hasNext()) {
                        break;
                    }
                    int rowIndex = rowIterator.nextInt();
                    HomeRowAdapter rowAdapter = launcherActivity.rowsAdapter;
                    if (rowAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rowsAdapter");
                        throw null;
                    }
                    // getOrNull makes a row index that is out of range in the re-read adapter, or
                    // a null row, contribute an empty list instead of throwing.
                    HomeRow homeRow = (HomeRow) CollectionsKt.getOrNull(rowAdapter.rows, rowIndex);
                    List rowItems = homeRow != null ? homeRow.cards : null;
                    if (rowItems == null) {
                        rowItems = CollectionsKt.emptyList();
                    }
                    CollectionsKt.addAll(allCards, rowItems);
                }
                ArrayList captions = new ArrayList();
                for (Object card : allCards) {
                    // Cards for which buildCardInfo returns null have no image caption and are
                    // left out of the ambient slides.
                    ImageCaption imageCaption = launcherActivity.buildCardInfo((HomeItem) card);
                    if (imageCaption != null) {
                        captions.add(imageCaption);
                    }
                }
                AmbientScreen ambient = launcherActivity.ambient;
                if (ambient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ambient");
                    throw null;
                }
                Handler handler = ambient.handler;
                ViewGroup container = ambient.container;
                // The ambient view is added to the container, and its two image views are stored
                // before any slide is shown.
                if (ambient.view == null) {
                    View ambientView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_home_ambient, container, false);
                    container.addView(ambientView);
                    ambient.view = ambientView;
                    ambient.frontImage = (ImageView) ambientView.findViewById(R.id.ambientA);
                    ambient.backImage = (ImageView) ambientView.findViewById(R.id.ambientB);
                    // Captions are deduplicated by image with a HashSet, keeping the first caption
                    // for each image; for example, three cards sharing one poster give one slide.
                    HashSet seenImages = new HashSet();
                    ArrayList uniqueCaptions = new ArrayList();
                    for (Object caption : captions) {
                        if (seenImages.add(((ImageCaption) caption).image)) {
                            uniqueCaptions.add(caption);
                        }
                    }
                    List shuffled = new ArrayList(uniqueCaptions);
                    // The shuffled copy becomes the slide list and index starts at 0, so each
                    // opening shows the slides in a new random order.
                    Collections.shuffle(shuffled);
                    ambient.items = shuffled;
                    ambient.index = 0;
                    ambient.updateClock();
                    // cycleTask is posted at once, and the view fades in over 900 ms.
                    handler.post(ambient.cycleTask);
                    ambientView.animate().alpha(1.0f).setDuration(900L).start();
                    // An empty slide list shows no image, and the refresh task is scheduled after
                    // 12000 ms only when there are two or more slides.
                    if (!ambient.items.isEmpty()) {
                        ambient.showImage((ImageCaption) ambient.items.get(0));
                    }
                    if (ambient.items.size() > 1) {
                        handler.postDelayed(ambient.refreshTask, 12000L);
                    }
                }
                ArrayList movieCards = new ArrayList();
                for (Object card : allCards) {
                    if (card instanceof MovieStreamKey) {
                        movieCards.add(card);
                    }
                }
                ArrayList missingInfoCards = new ArrayList();
                // Whether or not the ambient view was just built, film cards without details are
                // gathered in row order.
                for (Object movieCard : movieCards) {
                    ChannelDetails channelDetails = ChannelDetails.INSTANCE;
                    if (ChannelDetails.findChannelInfo(launcherActivity, ((MovieStreamKey) movieCard).channel) == null) {
                        missingInfoCards.add(movieCard);
                    }
                }
                // At most the first six such films are copied into a new list; for example, ten
                // missing films give the first six, and an empty list launches nothing. The copy
                // keeps the coroutine off a view of missingInfoCards.
                List firstMissing = new ArrayList(missingInfoCards.subList(0, Math.min(6, missingInfoCards.size())));
                if (!firstMissing.isEmpty()) {
                    BuildersKt.launch(launcherActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new ActivityTaskCoroutine(firstMissing, launcherActivity, null));
                    return;
                }
                return;
            }
            case 4: {
                boolean splashShown = LauncherActivity.splashShown;
                launcherActivity.commitNumberInput();
                return;
            }
            case 5: {
                boolean splashShown = LauncherActivity.splashShown;
                launcherActivity.rebuildRows();
                return;
            }
            case 6: {
                boolean splashShown = LauncherActivity.splashShown;
                Animations animations = Animations.INSTANCE;
                // rowsView must be set before this task runs; a null field throws instead of
                // skipping the relayout.
                RecyclerView recyclerView = launcherActivity.rowsView;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                    throw null;
                }
                Animations.rescheduleLayout(recyclerView);
                return;
            }
            default: {
                boolean splashShown = LauncherActivity.splashShown;
                launcherActivity.updateNetworkIcon(null);
                return;
            }
        }
    }
}

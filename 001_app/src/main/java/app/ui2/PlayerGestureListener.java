/*
 * Translates touch gestures on the player view into PlayerActivity actions, reading and writing
 * the activity's locked, suspended and panel-visibility state directly. Every handled gesture
 * first calls showTouchControls. A lock blocks taps, double taps and flings, and a long press
 * removes it.
 */
package app.ui2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

/**
 * Gestes tactiles du lecteur :
 *  - tap confirmé : bandeau / panneau des chaînes ; reprise si suspendu
 *  - double-tap : live → actualiser le bandeau ; sinon tiers
 *    gauche/centre/droite = recul / lecture-pause / avance
 *  - glissement vertical : changement de chaîne, live uniquement
 *  - appui long : déverrouille, sinon ouvre le menu
 */
public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PlayerActivity activity;
    public final View view;
    public final float threshold;

    public PlayerGestureListener(PlayerActivity activity, View view, float threshold) {
        this.activity = activity;
        this.view = view;
        this.threshold = threshold;
    }

    /**
     * Returning true claims the touch sequence so the detector goes on to report taps, long
     * presses and flings.
     */
    @Override public boolean onDown(MotionEvent e) { return true; }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.showTouchControls();
        if (activity.locked) {
            // Defaults 6 forces INFO with short duration, so the null kind is replaced.
            BaseActivity.showNoticeWithDefaults(activity, activity.getString(R.string.locked_touch), null, 6);
            return true;
        }
        if (activity.suspended) {
            // Clearing retryCount lets the replay of the current channel start with fresh retries.
            activity.suspended = false;
            activity.retryCount = 0;
            activity.playChannel(activity.channelIndex, false);
            return true;
        }
        if (activity.chPanel.getVisibility() == View.VISIBLE) {
            activity.hideChannelPanel();
        } else if (activity.nextCard.getVisibility() != View.VISIBLE) {
            // bandeau déjà déployé → une seconde pression le replie.
            if (activity.banner.getVisibility() == View.VISIBLE
                    && !activity.bannerHidden
                    && activity.touchBar.getVisibility() == View.VISIBLE) {
                activity.handler.removeCallbacks(activity.controlsHideTask);
                activity.hideBannerView(activity.banner);
            } else {
                activity.refreshBanner();
            }
        }
        return true;
    }

    @Override public void onLongPress(MotionEvent e) {
        activity.showTouchControls();
        if (activity.locked) {
            activity.locked = false;
            BaseActivity.showNoticeWithDefaults(activity, activity.getString(R.string.unlocked), StatusKind.SUCCESS, 4);
            return;
        }
        if (activity.chPanel.getVisibility() != View.VISIBLE
                && activity.nextCard.getVisibility() != View.VISIBLE) {
            activity.showOptionsMenu();
        }
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        activity.showTouchControls();
        if (activity.locked || activity.suspended
                || activity.chPanel.getVisibility() == View.VISIBLE
                || activity.nextCard.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (activity.streamType == StreamType.LIVE) {
            activity.refreshBanner();
            return true;
        }
        // The tap position becomes a fraction of the width; Math.max(1, …) prevents division by
        // zero on an unmeasured view. Below 0.38 seeks back, above 0.62 seeks forward, and in
        // between toggles play/pause.
        float x = e.getX() / Math.max(1, view.getWidth());
        if (x < 0.38f) activity.seekBy(-1, 0, false);
        else if (x > 0.62f) activity.seekBy(1, 0, false);
        else activity.togglePlayPause();
        return true;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // When e1 is null, both deltas are 0, so the fling fails the threshold test unless the
        // threshold is 0.
        float dx = e2.getX() - (e1 != null ? e1.getX() : e2.getX());
        float dy = e2.getY() - (e1 != null ? e1.getY() : e2.getY());
        // The move must reach the threshold and be at least 1.5× more vertical than horizontal: dy
        // = -200 with dx = 100 passes, but dx = 150 fails. Returning false leaves the event
        // unconsumed.
        if (Math.abs(dy) < threshold || Math.abs(dy) < Math.abs(dx) * 1.5f) return false;
        boolean up = dy < 0;
        activity.showTouchControls();
        if (!activity.locked && activity.streamType == StreamType.LIVE
                && activity.chPanel.getVisibility() != View.VISIBLE) {
            // An upward swipe (negative dy) moves to the next channel, +1.
            activity.zapChannel(up ? 1 : -1);
        }
        return true;
    }
}

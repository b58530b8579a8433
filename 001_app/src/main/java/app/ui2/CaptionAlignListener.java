/*
 * Slides a caption view horizontally so that it centres under an anchor view, once the layout has
 * been measured. The listener runs once per registration: it removes itself, computes the anchor's
 * centre, clamps the caption's left edge to the span of the anchor's parent, and turns the
 * difference into a translationX. It reads the caption from the activity's lateinit field each
 * time, so any read before that field is set throws.
 */
package app.ui2;

import android.view.View;
import android.view.ViewParent;

import bzh.fluxtv.player.MovieDetailActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CaptionAlignListener implements View.OnLayoutChangeListener {
	public final View anchor;
	public final MovieDetailActivity activity;

	public CaptionAlignListener(View anchor, MovieDetailActivity activity) {
		this.anchor = anchor;
		this.activity = activity;
	}

	@Override // android.view.View.OnLayoutChangeListener
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		View parentView;
		// Unregistering first limits this to one alignment per registration, so later layout
		// passes do not move the caption again.
		view.removeOnLayoutChangeListener(this);
		View anchorView = this.anchor;
		ViewParent parent = anchorView.getParent();
		if (parent instanceof View) {
			parentView = (View) parent;
		} else {
			parentView = null;
		}
		// An anchor that is detached, or whose parent is not a View, leaves the caption where it
		// is.
		if (parentView == null) {
			return;
		}
		// The centre is in the parent's parent's coordinates: with parent left 100, anchor left 40
		// and width 80, the centre is 100 + 40 + 40 = 180.
		float anchorCenter = (parentView.getLeft() + anchorView.getLeft()) + (anchorView.getWidth() / 2.0f);
		MovieDetailActivity activity = this.activity;
		View caption = activity.caption;
		if (caption == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		float parentLeft = parentView.getLeft();
		float parentRight = parentView.getRight();
		View captionForFit = activity.caption;
		if (captionForFit == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		// The caption's left edge is kept between parentLeft and parentRight minus the caption
		// width; a 200-wide caption under centre 180 with parent spanning 100 to 900 gives 80,
		// which is clamped up to 100, and a caption wider than the parent makes coerceIn throw
		// IllegalArgumentException.
		float targetLeft = RangesKt.coerceIn(anchorCenter - (caption.getWidth() / 2.0f), parentLeft, parentRight - captionForFit.getWidth());
		View captionForOffset = activity.caption;
		if (captionForOffset == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		// The offset is relative to the caption's untranslated left, so a left of 20 and a target
		// of 100 give a translationX of 80.
		float offsetX = targetLeft - captionForOffset.getLeft();
		View captionToMove = activity.caption;
		if (captionToMove != null) {
			// A zero width or a fully transparent caption takes the offset at once; only a
			// measured, visible caption slides, over 180 ms.
			if (captionToMove.getWidth() != 0) {
				View captionForAlpha = activity.caption;
				if (captionForAlpha == null) {
					Intrinsics.throwUninitializedPropertyAccessException("caption");
					throw null;
				} else if (captionForAlpha.getAlpha() != 0.0f) {
					float animatedOffset = offsetX;
					View captionToAnimate = activity.caption;
					if (captionToAnimate != null) {
						captionToAnimate.animate().translationX(animatedOffset).setDuration(180L).start();
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("caption");
						throw null;
					}
				}
			}
			View captionToPlace = activity.caption;
			if (captionToPlace != null) {
				captionToPlace.setTranslationX(offsetX);
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("caption");
				throw null;
			}
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
	}
}

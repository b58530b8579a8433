package app.ui2;

import android.view.View;
import android.view.ViewParent;

import bzh.fluxtv.player.MovieDetailActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CaptionAlignListener implements View.OnLayoutChangeListener {
	public final /* synthetic */ View $anchor;
	public final /* synthetic */ MovieDetailActivity this$0;

	public /* synthetic */ CaptionAlignListener(View view, MovieDetailActivity movieDetailActivity) {
		this.$anchor = view;
		this.this$0 = movieDetailActivity;
	}

	@Override // android.view.View.OnLayoutChangeListener
	public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
		View view2;
		// Removed first so the alignment runs once per registration, not on every later layout
		// pass.
		view.removeOnLayoutChangeListener(this);
		View view3 = this.$anchor;
		ViewParent parent = view3.getParent();
		if (parent instanceof View) {
			view2 = (View) parent;
		} else {
			view2 = null;
		}
		if (view2 == null) {
			return;
		}
		// Anchor centre in the grandparent's coordinates. For example, parent left 100, anchor
		// left 40 and width 60 give 170.
		float width = (view2.getLeft() + view3.getLeft()) + (view3.getWidth() / 2.0f);
		MovieDetailActivity movieDetailActivity = this.this$0;
		View view4 = movieDetailActivity.caption;
		if (view4 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		float left = view2.getLeft();
		float right = view2.getRight();
		View view5 = movieDetailActivity.caption;
		if (view5 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		// The other arguments are the parent's left edge and the last left edge that still fits
		// the caption inside the parent's right edge.
		float coerceIn = RangesKt.coerceIn(width - (view4.getWidth() / 2.0f), left, right - view5.getWidth());
		View view6 = movieDetailActivity.caption;
		if (view6 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("caption");
			throw null;
		}
		float left2 = coerceIn - view6.getLeft();
		View view7 = movieDetailActivity.caption;
		if (view7 != null) {
			// A caption with zero width or zero alpha is moved at once instead of animated.
			if (view7.getWidth() != 0) {
				View view8 = movieDetailActivity.caption;
				if (view8 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("caption");
					throw null;
				} else if (view8.getAlpha() != 0.0f) {
					float f = left2;
					View view9 = movieDetailActivity.caption;
					if (view9 != null) {
						view9.animate().translationX(f).setDuration(180L).start();
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("caption");
						throw null;
					}
				}
			}
			View view10 = movieDetailActivity.caption;
			if (view10 != null) {
				view10.setTranslationX(left2);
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

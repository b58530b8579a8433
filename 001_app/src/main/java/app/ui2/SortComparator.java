/*
 * Orders values for sorting, with kind choosing both the element type and the key. Kinds 0 and 4
 * sort programmes by start time, and kind 1 sorts map entries by the at value of their
 * PlaybackPosition. Kinds 2 and 3 sort pairs by their CollationKey, ascending and descending, and
 * any other kind sorts episodes by episode number.
 */
package app.ui2;

import bzh.fluxtv.player.Episode;
import bzh.fluxtv.player.Programme;

import java.text.CollationKey;
import java.util.Comparator;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;
import kotlin.Pair;

public final class SortComparator implements Comparator {
	public final /* synthetic */ int kind;

	public /* synthetic */ SortComparator(int kind) {
		this.kind = kind;
	}

	@Override // java.util.Comparator
	public final int compare(Object left, Object right) {
		switch (this.kind) {
			case 0:
				Programme leftProgramme = (Programme) left;
				Programme rightProgramme = (Programme) right;
				// compareValues relies on compareTo rather than subtraction, so large
				// epoch-millisecond values cannot overflow the result.
				return ComparisonsKt.compareValues(Long.valueOf(leftProgramme.getStart()), Long.valueOf(rightProgramme.getStart()));
			case 1:
				Map.Entry leftEntry = (Map.Entry) left;
				Map.Entry rightEntry = (Map.Entry) right;
				return ComparisonsKt.compareValues(Long.valueOf(((PlaybackPosition) leftEntry.getValue()).at), Long.valueOf(((PlaybackPosition) rightEntry.getValue()).at));
			case 2:
				Pair leftPair = (Pair) left;
				Pair rightPair = (Pair) right;
				// compareValues sorts a null key before any non-null one.
				return ComparisonsKt.compareValues((CollationKey) leftPair.getSecond(), (CollationKey) rightPair.getSecond());
			case 3:
				// Swapping the arguments reverses the order of kind 2, giving descending collation
				// order with nulls last.
				Pair swappedLeft = (Pair) right;
				Pair swappedRight = (Pair) left;
				return ComparisonsKt.compareValues((CollationKey) swappedLeft.getSecond(), (CollationKey) swappedRight.getSecond());
			case 4:
				Programme programmeA = (Programme) left;
				Programme programmeB = (Programme) right;
				return ComparisonsKt.compareValues(Long.valueOf(programmeA.getStart()), Long.valueOf(programmeB.getStart()));
			default:
				Episode leftEpisode = (Episode) left;
				Episode rightEpisode = (Episode) right;
				// Any kind above 4 falls here, so a wrong kind makes the cast to Episode throw
				// ClassCastException.
				return ComparisonsKt.compareValues(Integer.valueOf(leftEpisode.getEpisodeNum()), Integer.valueOf(rightEpisode.getEpisodeNum()));
		}
	}
}

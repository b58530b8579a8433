package app.ui2;

import bzh.fluxtv.player.Episode;
import bzh.fluxtv.player.Programme;

import java.text.CollationKey;
import java.util.Comparator;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;
import kotlin.Pair;

/**
 * Orders by the key chosen by kind. Any kind other than 0 to 4 falls to the Episode ordering by
 * episode number.
 */
public final class SortComparator implements Comparator {
	public final /* synthetic */ int kind;

	public /* synthetic */ SortComparator(int i) {
		this.kind = i;
	}

	@Override // java.util.Comparator
	public final int compare(Object obj, Object obj2) {
		switch (this.kind) {
			case 0:
				Programme programme = (Programme) obj;
				Programme programme2 = (Programme) obj2;
				return ComparisonsKt.compareValues(Long.valueOf(programme.getStart()), Long.valueOf(programme2.getStart()));
			case 1:
				Map.Entry entry = (Map.Entry) obj;
				Map.Entry entry2 = (Map.Entry) obj2;
				return ComparisonsKt.compareValues(Long.valueOf(((PlaybackPosition) entry.getValue()).at), Long.valueOf(((PlaybackPosition) entry2.getValue()).at));
			case 2:
				Pair emptyStatePair = (Pair) obj;
				Pair emptyStatePair2 = (Pair) obj2;
				return ComparisonsKt.compareValues((CollationKey) emptyStatePair.getSecond(), (CollationKey) emptyStatePair2.getSecond());
			// Uses the same CollationKey fields as case 2, but with the arguments swapped, giving
			// the opposite order.
			case 3:
				Pair emptyStatePair3 = (Pair) obj2;
				Pair emptyStatePair4 = (Pair) obj;
				return ComparisonsKt.compareValues((CollationKey) emptyStatePair3.getSecond(), (CollationKey) emptyStatePair4.getSecond());
			// Identical to case 0.
			case 4:
				Programme programme3 = (Programme) obj;
				Programme programme4 = (Programme) obj2;
				return ComparisonsKt.compareValues(Long.valueOf(programme3.getStart()), Long.valueOf(programme4.getStart()));
			default:
				Episode episode = (Episode) obj;
				Episode episode2 = (Episode) obj2;
				return ComparisonsKt.compareValues(Integer.valueOf(episode.getEpisodeNum()), Integer.valueOf(episode2.getEpisodeNum()));
		}
	}
}

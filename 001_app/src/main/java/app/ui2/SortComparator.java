package app.ui2;

import bzh.fluxtv.player.Episode;
import bzh.fluxtv.player.Programme;

import java.text.CollationKey;
import java.util.Comparator;
import java.util.Map;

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
				return w2.a_2.i(Long.valueOf(programme.getStart()), Long.valueOf(programme2.getStart()));
			case 1:
				Map.Entry entry = (Map.Entry) obj;
				Map.Entry entry2 = (Map.Entry) obj2;
				return w2.a_2.i(((EpgEntry2) entry.getValue()).at, ((EpgEntry2) entry2.getValue()).at);
			case 2:
				p4.c_2 emptyStatePair = (p4.c_2) obj;
				p4.c_2 emptyStatePair2 = (p4.c_2) obj2;
				return w2.a_2.i((CollationKey) emptyStatePair.g, (CollationKey) emptyStatePair2.g);
			// Uses the same CollationKey fields as case 2, but with the arguments swapped, giving
			// the opposite order.
			case 3:
				p4.c_2 emptyStatePair3 = (p4.c_2) obj2;
				p4.c_2 emptyStatePair4 = (p4.c_2) obj;
				return w2.a_2.i((CollationKey) emptyStatePair3.g, (CollationKey) emptyStatePair4.g);
			// Identical to case 0.
			case 4:
				Programme programme3 = (Programme) obj;
				Programme programme4 = (Programme) obj2;
				return w2.a_2.i(Long.valueOf(programme3.getStart()), Long.valueOf(programme4.getStart()));
			default:
				Episode episode = (Episode) obj;
				Episode episode2 = (Episode) obj2;
				return w2.a_2.i(Integer.valueOf(episode.getEpisodeNum()), Integer.valueOf(episode2.getEpisodeNum()));
		}
	}
}

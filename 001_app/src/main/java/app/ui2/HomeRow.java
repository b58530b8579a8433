package app.ui2;

import app.player.tasks.Formatter;
import b5.Intrinsics;

import java.util.List;

/**
 * One row of the home screen: its {@code id}, header {@code title}, the {@code cards}
 * and a {@code sub} line.
 */
public final class HomeRow {
   public final String id;
   public final String title;
   public final List cards;
   public final String sub;

   public HomeRow(String id, String title, String sub, List cards) {
      this.id = id;
      this.title = title;
      this.cards = cards;
      this.sub = sub;
   }

   /**
    * Two rows are equal only when id, title, the cards list and sub all match. Identity returns
    * true at once.
    */
   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof HomeRow)) {
         return false;
      }
      HomeRow other = (HomeRow) o;
      if (!Intrinsics.a(this.id, other.id)) {
         return false;
      } else if (!Intrinsics.a(this.title, other.title)) {
         return false;
      } else if (!Intrinsics.a(this.cards, other.cards)) {
         return false;
      } else if (!Intrinsics.a(this.sub, other.sub)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // This combines the same four fields that equals compares, so equal rows give equal hashes.
      return this.sub.hashCode() + ((this.cards.hashCode() + Formatter.e(this.id.hashCode() * 31, 31, this.title)) * 31);
   }

   @Override
   public final String toString() {
      StringBuilder sb = Formatter.o("HomeRow(id=", this.id, ", title=", this.title, ", cards=");
      sb.append(this.cards);
      sb.append(", sub=");
      sb.append(this.sub);
      sb.append(")");
      return sb.toString();
   }
}

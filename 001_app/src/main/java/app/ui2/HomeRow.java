/*
 * Holds one home-screen row as an immutable value whose equality, hash and text form all cover id,
 * title, cards and sub.
 */
package app.ui2;

import java.util.List;
import java.util.Objects;

/**
 * One row of the home screen: its {@code id}, header {@code title}, the {@code cards}
 * and a {@code sub} line.
 */
public final class HomeRow {
   public final String id;
   public final String title;
   public final List<HomeItem> cards;
   public final String sub;

   /**
    * Arguments arrive as id, title, sub, cards, an order different from the field order, so
    * callers pass sub before cards.
    */
   public HomeRow(String id, String title, String sub, List<HomeItem> cards) {
      this.id = id;
      this.title = title;
      this.cards = cards;
      this.sub = sub;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof HomeRow)) {
         return false;
      }
      HomeRow other = (HomeRow) o;
      // Each field is compared with Objects.equals; cards uses List.equals, so two rows match only
      // when their cards are equal item by item in the same order.
      if (!Objects.equals(this.id, other.id)) {
         return false;
      } else if (!Objects.equals(this.title, other.title)) {
         return false;
      } else if (!Objects.equals(this.cards, other.cards)) {
         return false;
      } else if (!Objects.equals(this.sub, other.sub)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Folds the four hashes with multiplier 31 in the order id, title, cards, sub: ((id*31 +
      // title)*31 + cards)*31 + sub.
      return this.sub.hashCode() + ((this.cards.hashCode() + (this.id.hashCode() * 31 + this.title.hashCode()) * 31) * 31);
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("HomeRow(id=").append(this.id).append(", title=").append(this.title).append(", cards=");
      sb.append(this.cards);
      sb.append(", sub=");
      sb.append(this.sub);
      sb.append(")");
      return sb.toString();
   }
}

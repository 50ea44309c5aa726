/*
 * Value key over name, title and members. equals compares the three fields null-safely and
 * hashCode hashes the same three, so equal keys hash alike in maps and sets.
 */
package app.core;

import java.util.Objects;

import java.util.List;

public final class GroupKey {
   public final String name;
   public final String title;
   public final List members;

   public GroupKey(String name, String title, List members) {
      this.name = name;
      this.title = title;
      this.members = members;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof GroupKey)) {
         return false;
      }
      GroupKey key = (GroupKey)other;
      return Objects.equals(this.name, key.name) && Objects.equals(this.title, key.title) && Objects.equals(this.members, key.members);
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.name, this.title, this.members);
   }
}

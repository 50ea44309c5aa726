/*
 * Combines a list of Predicate objects into one that holds only when each element holds, testing
 * them in list order and stopping at the first failure; equality, hash and text form all follow
 * the list.
 */
package app.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {
  public final List predicates;

  public AndPredicate(List predicates) {
    this.predicates = predicates;
  }

  @Override
  public final boolean apply(Object t) {
    // An empty list returns true, since the loop never runs.
    for (int i = 0; i < predicates.size(); ++i) {
      if (!((Predicate) predicates.get(i)).apply(t)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof AndPredicate) {
      AndPredicate that = (AndPredicate) obj;
      return predicates.equals(that.predicates);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return predicates.hashCode() + 306654252;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Predicates.and(");
    Iterator iterator = predicates.iterator();
    // first suppresses the comma before the first element, so a list of p and q prints as
    // Predicates.and(p,q).
    boolean first = true;
    while (iterator.hasNext()) {
      Object p = iterator.next();
      if (!first) {
        sb.append(',');
      }
      first = false;
      sb.append(p);
    }
    return sb.append(')').toString();
  }
}

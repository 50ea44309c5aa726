/*
 * Lazy, read-only iterator over spec.items that yields only items whose predicate result equals
 * spec.matchValue. hasNext and next share a one-item lookahead: findNext advances the source until
 * it stores a match or the source runs out, and next clears the lookahead so the following call
 * scans again.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator, EmptyMarker4 {
   public Object next;
   public final FilterSpec spec;
   public final Iterator source;
   /**
    * -1 means no lookahead has been done yet, 1 means next holds a match, and 0 means the source
    * is exhausted.
    */
   public int state = -1;

   public FilteringIterator(FilterSpec spec) {
      this.spec = spec;
      this.source = this.spec.items.iterator();
   }

   public final void findNext() {
      while(true) {
         Iterator source = this.source;
         if(!source.hasNext()) {
            break;
         }

         Object item = source.next();
         FilterSpec spec = this.spec;
         // The Boolean result is compared with matchValue, so a matchValue of false keeps the
         // items the predicate rejects.
         if(((Boolean)spec.predicate.invoke(item)).booleanValue() == spec.matchValue) {
            this.next = item;
            this.state = 1;
            return;
         }
      }

      this.state = 0;
   }

   @Override
   public final boolean hasNext() {
      if(this.state == -1) {
         this.findNext();
      }

      boolean result = false;
      if(this.state == 1) {
         result = true;
      }

      return result;
   }

   @Override
   public final Object next() {
      if(this.state == -1) {
         this.findNext();
      }

      if(this.state != 0) {
         Object result = this.next;
         // Dropping the reference lets the returned item be collected, and resetting to -1 forces
         // a fresh scan on the next call.
         this.next = null;
         this.state = -1;
         return result;
      } else {
         throw new NoSuchElementException();
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}

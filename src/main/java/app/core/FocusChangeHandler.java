/*
 * Restyles a filter chip TextView through its owning view whenever the chip gains or loses focus,
 * and on focus records positions in three shared MutableInt holders. The chip counts as selected
 * when the map's value for its filter key equals defaultValue, or when the key has no value and
 * previousValue is 0.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public final class FocusChangeHandler implements View.OnFocusChangeListener {

  public final MutableInt currentState;
  public final int currentValue;
  public final MutableInt previousState;
  public final int previousValue;
  public final MutableInt nextState;
  public final Map valueMap;
  public final FilterDimension selector;
  public final String defaultValue;
  public final PgcHomeView owner;
  public final TextView view;


  public FocusChangeHandler(
      MutableInt currentState,
      int currentValue,
      MutableInt previousState,
      int previousValue,
      MutableInt nextState,
      Map valueMap,
      FilterDimension selector,
      String defaultValue,
      TextView view,
      PgcHomeView owner) {
    this.currentState = currentState;
    this.currentValue = currentValue;
    this.previousState = previousState;
    this.previousValue = previousValue;
    this.nextState = nextState;
    this.valueMap = valueMap;
    this.selector = selector;
    this.defaultValue = defaultValue;
    this.view = view;
    this.owner = owner;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // On gaining focus, currentValue goes into currentState and previousValue into both
    // previousState and nextState; losing focus leaves all three untouched.
    int i = this.previousValue;
    if (hasFocus) {
      this.currentState.value = this.currentValue;
      this.previousState.value = i;
      this.nextState.value = i;
    }
    String queryParam = (String) this.valueMap.get(this.selector.getKey());
    // A missing key is treated as the value "-1". Example: with no entry and defaultValue "2",
    // previousValue 0 styles the chip as selected, while previousValue 1 styles it as not
    // selected.
    if (queryParam == null) {
      queryParam = "-1";
    }
    if (queryParam.equals(this.defaultValue)) {
      this.owner.styleFilterChip(this.view, true, hasFocus);
      return;
    }
    String queryParam2 = (String) this.valueMap.get(this.selector.getKey());
    if (queryParam2 == null) {
      queryParam2 = "-1";
    }
    this.owner.styleFilterChip(this.view, (queryParam2.equals("-1") && i == 0), hasFocus);
  }
}

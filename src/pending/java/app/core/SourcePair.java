/*
 * Pairs two source specs under one key as a CompositeSource; the constructor keeps only first,
 * second and key.
 */
package app.core;

public final class SourcePair implements CompositeSource
{
  public final SourceSpec first;
  public final SourceSpec second;
  public final String key;

  public SourcePair(SourceSpec first, SourceSpec second, int index, int count, String key)
  {
    this.first = first;
    this.second = second;
    this.key = key;
  }
}

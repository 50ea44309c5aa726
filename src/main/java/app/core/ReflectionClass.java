/*
 * Wraps a Java Class so that two wrappers are equal, and hash alike, exactly when they hold equal
 * classes.
 */
package app.core;

/* Class reference used when Kotlin reflection is not available. */
public final class ReflectionClass implements ClassProvider {

  public final Class jClass;

  public ReflectionClass(Class value) {
    this.jClass = value;
  }

  @Override
  public final Class getType() {
    return this.jClass;
  }

  @Override
  public final boolean equals(Object obj) {
    // Equality needs both the same wrapper type and equal wrapped classes; hashCode delegates to
    // the class and so throws if the class is null.
    if (obj instanceof ReflectionClass && UtilsKt.areEqual(this.jClass, ((ReflectionClass) obj).jClass)) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return this.jClass.hashCode();
  }

  public final String toString() {
    return this.jClass.toString() + " (Kotlin reflection is not available)";
  }
}

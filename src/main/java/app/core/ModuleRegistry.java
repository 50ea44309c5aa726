package app.core;

import java.util.HashSet;

/** Keeps the names of registered modules, joined into {@link #moduleInfo}. */
public abstract class ModuleRegistry {

  public static final HashSet<String> registeredModules = new HashSet<>();
  public static String moduleInfo = "media3.common";

  /** Appends a module name to {@link #moduleInfo} the first time it is registered. */
  public static synchronized void registerModule(String name) {
    // HashSet.add returns false for a name already present, so each name is appended only once.
    // For example, registering "x" twice gives "media3.common, x". Synchronization keeps the set
    // and the string in step.
    if (registeredModules.add(name)) {
      moduleInfo = moduleInfo + ", " + name;
    }
  }
}

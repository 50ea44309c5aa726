/*
 * Loads a named class by reflection, constructs it with the stored EffectContext, casts the
 * instance to this type and runs it. Any failure is wrapped in a PlayerException unless it already
 * is one.
 */
package app.core;

/** Loads a preview-capable video graph implementation. */
public final class PreviewGraphLoader {

  public final EffectContext videoGraphContext;

  public PreviewGraphLoader(EffectContext context) {
    videoGraphContext = context;
  }

  public final void run() {
    try {
      ((PreviewGraphLoader)
              Class.forName("androidx.media3.effect.PreviewingSingleInputVideoGraph$Factory")
                  .getConstructor(EffectContext.class)
                  .newInstance(videoGraphContext))
          .run();
    } catch (Exception e) {
      // The inferred type parameter lets the exception leave run without a throws clause; the
      // throw only satisfies flow analysis, because sneakyThrow never returns.
      throw sneakyThrow(
          e instanceof PlayerException
              ? (PlayerException) e
              : new PlayerException(e));
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

package app.core;

/**
 * Creates the renderers for the given track definitions.
 */
public interface RendererFactory {

  /**
   * Implementations build renderers for all given tracks in one call.
   */
  TrackRenderer[] createRenderers(
      TrackDefinition[] tracks, Q4 bandwidthMeter, ItemEntry periodId, WO timeline);

}

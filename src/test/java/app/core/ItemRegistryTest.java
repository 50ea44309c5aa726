/*
 * Checks that ItemRegistry.addIfAbsent keeps one entry per id, holding on to the first one added,
 * and that findById returns that same instance, or null for an id never added.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The plug-in registry BTApp.onCreate fills: one plug-in per id, the first one added wins. */
public class ItemRegistryTest {
    /**
     * Minimal Plugin with id and name both set to the given string and a fixed version and
     * description.
     */
    private static Plugin plugin(String id) {
        return new Plugin() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return id;
            }

            @Override
            public String getVersion() {
                return "1.0.0";
            }

            @Override
            public String getDescription() {
                return "";
            }
        };
    }

    @Test
    public void keepsFirstPluginPerIdAndFindsById() {
        ItemRegistry registry = new ItemRegistry();
        Plugin first = plugin("title_shield");
        registry.addIfAbsent(first);
        // A second plugin with the same id is dropped, so the count stays at 2 and lookups give
        // the first instance.
        registry.addIfAbsent(plugin("title_shield"));
        Plugin cdn = plugin("custom_cdn");
        registry.addIfAbsent(cdn);
        assertEquals(2, registry.items.size());
        assertSame(first, registry.findById("title_shield"));
        assertSame(cdn, registry.findById("custom_cdn"));
        assertNull(registry.findById("region_unlock"));
    }
}

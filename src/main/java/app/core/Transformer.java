/*
 * Declares one method that turns a Resource and Options into a Resource.
 */
package app.core;

public interface Transformer {
    public Resource transform2(Resource source, Options options);
}

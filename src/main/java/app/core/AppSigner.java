package app.core;

import java.util.Map;

/** ApiSigner under the name that the home feed uses; declared here so Kotlin callers see it. */
public final class AppSigner extends ApiSigner {

    public static Map sign(Map params) {
        return ApiSigner.sign(params);
    }
}

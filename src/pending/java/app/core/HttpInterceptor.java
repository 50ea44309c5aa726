package app.core;

import java.io.IOException;

/**
 * One step of a call: it may change the request, passes it on with chain.proceed, and may change
 * the response that comes back.
 */
public interface HttpInterceptor {
    HttpResponse intercept(InterceptorChain chain) throws IOException;
}

package app.core;

/**
 * The image loader's app-wide default request options, handed to {@link PipelineConfig#setFactory}
 * when BTApp starts. Every option lives in {@link BaseRequestOptions}.
 */
public final class RequestFactory extends BaseRequestOptions {
}

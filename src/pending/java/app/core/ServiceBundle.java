package app.core;

/**
 * Carries three collaborators together. All three are fixed at construction.
 */
public final class ServiceBundle {

    public final BaseMediaSource2 first;

    public final DelegatingCallback second;

    public final CallDispatcher third;

    public ServiceBundle(BaseMediaSource2 first, DelegatingCallback second, CallDispatcher third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

package app.core

/**
 * The preview check's result when no release repository is configured, so there is nothing to
 * check; the other results are [NoOpAction] (check failed), [Instance] (up to date) and
 * [UpdateInfo] (a newer preview build).
 */
object PreviewUnavailable : ActionDispatcher()

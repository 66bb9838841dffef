package gr.melmeria.melmeriaApp

/**
 * A no-op action: calling it does nothing and returns Unit.
 */
object HandleParsePushNotificationAction : () -> Unit {
    override fun invoke() {
        // intentionally does nothing
    }

}

package gr.melmeria.melmeriaApp

/**
 * Request code sent with the notification permission request.
 */
private const val PERMISSION_REQUEST_POST_NOTIFICATIONS = 1

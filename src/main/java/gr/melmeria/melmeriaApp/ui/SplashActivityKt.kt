package gr.melmeria.melmeriaApp.ui

/**
 * This is file-private, so only code in this file can match against this request code.
 */
private const val REQUEST_CODE_DYNAMIC_SCREEN = 1

/*
 * Carries a failure message together with the path of the source image it concerns.
 */
package sdk.proxy.component.biscuit

class CompressException(message: String, val originalPath: String) : Exception(message)

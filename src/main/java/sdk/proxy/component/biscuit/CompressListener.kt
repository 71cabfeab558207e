/*
 * Biscuit calls at most one of these per compression, always on the main thread.
 */
package sdk.proxy.component.biscuit

interface CompressListener {
    fun onSuccess(compressedPath: String)

    fun onError(e: CompressException)
}

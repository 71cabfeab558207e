/*
 * Two operations: an asynchronous file compression that answers through a CompressListener, and a
 * synchronous conversion from bitmap to bytes.
 */
package sdk.proxy.protocol

import android.graphics.Bitmap
import sdk.proxy.component.biscuit.CompressListener

/** Image compression: a file at a quality, or a bitmap into a small JPEG thumbnail. */
interface BiscuitProtocol {
    fun compressImage(rate: Int, imgPath: String, listener: CompressListener)

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray
}

/*
 * Image compression helpers behind BiscuitProtocol. compressImage logs the file's size and rate.
 * It then hands the path and quality to a Biscuit builder that uses the ProxyPool context, and the
 * result is reported asynchronously through the caller's listener. bmpToByteArray re-encodes a
 * Bitmap as JPEG at falling quality until the result is at most 24 KB by integer count.
 */
package sdk.proxy.component

import android.graphics.Bitmap

import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ProxyPool

import java.io.ByteArrayOutputStream

import sdk.proxy.component.biscuit.Biscuit
import sdk.proxy.component.biscuit.CompressListener
import sdk.proxy.protocol.BiscuitProtocol

class BiscuitComponent : BiscuitProtocol {
    override fun compressImage(rate: Int, imgPath: String, listener: CompressListener) {
        // Division truncates before toFloat, so 3,500,000 bytes gives 3.0. The size is only
        // logged.
        Debugger.info("compressImage|imgPath|$imgPath")
        // size in MB
        val fileSize =
            ToolHelper.fileTool().getFileSize(imgPath).let { it / 1048576 }.toFloat()

        Debugger.info("compressImage|fileSize|$fileSize")
        Debugger.info("compressImage|file rate|$rate")

            // rate is passed straight through as the quality. The method returns at once, and the
            // outcome reaches only the listener.
            Biscuit.with(ProxyPool.getInstance().context)
                .path(imgPath)
                .loggingEnabled(true)
                .quality(rate)
                .listener(listener)
                .build().asyncCompress()
    }


    override fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        ByteArrayOutputStream().use {
            // Quality steps through 100, 90, … 10. The size check uses whole kilobytes, so 25,599
            // bytes counts as 24 and stops the loop, while 25,600 counts as 25 and goes on. After
            // quality 10, a final encode at quality 1 is returned even if it is still too large.
            var quality = 100
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, it)
            while (it.toByteArray().size / 1024 > 24) {  //循环判断如果压缩后图片是否大于24kb,大于继续压缩
                it.reset() // 重置baos即清空baos
                quality -= 10 // 每次都减少10
                if (quality <= 0) { //压缩质量小于0 直接转化为字节组
                    bmp.compress(Bitmap.CompressFormat.JPEG, 1, it)
                    break
                }
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, it) // 这里压缩options%，把压缩后的数据存放到baos中
            }
            // Recycling happens only after the last encode, and when needRecycle is true the
            // caller must not touch bmp afterwards.
            if (needRecycle) {
                bmp.recycle()
            }
            return it.toByteArray()
        }
    }
}

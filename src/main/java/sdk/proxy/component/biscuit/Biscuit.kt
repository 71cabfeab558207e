package sdk.proxy.component.biscuit

import android.content.Context

class Biscuit private constructor() {
    fun asyncCompress() {
        throw UnsupportedOperationException("Biscuit: issue 4")
    }

    class Builder(private val context: Context) {
        fun path(path: String) = this
        fun loggingEnabled(enabled: Boolean) = this
        fun quality(quality: Int) = this
        fun listener(listener: CompressListener) = this
        fun build() = Biscuit()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}

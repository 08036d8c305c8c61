package app.device

import android.util.Log

/**
 * SDK 统一日志封装，带全局唯一开关。
 *
 * <p>{@link #logException(Throwable)} 同样受开关控制。</p>
 */
object SdkLog {
    /**
     * The limit is counted in UTF-8 bytes, not chars. Logcat caps a single entry at roughly 4 KB.
     */
    private const val CHUNK_SIZE = 2000

    @JvmField
    @Volatile
    var enabled: Boolean = true

    @JvmStatic
    fun setEnabled(enableLog: Boolean) {
        enabled = enableLog
    }

    /**
     * 按 [CHUNK_SIZE] 切片打印长 info/debug 信息，避免 Logcat 单条上限被打断。
     * <p>切点策略：在每个切片起点后 [CHUNK_SIZE] 个字节内反向找 {@code \n}，尽量让每行日志
     * 都在换行处结束，方便 Logcat 阅读；找不到换行就退化为按字节硬切。</p>
     */
    fun logChunked(tag: String, msg: String?, tr: Throwable?) {
        try {
            if (msg == null) {
                // A null message is still logged so that the throwable is not lost.
                Log.i(tag, null, tr)
                return
            }
            val bytes = msg.toByteArray(Charsets.UTF_8)
            val count = bytes.size
            if (count <= CHUNK_SIZE) {
                Log.i(tag, msg, tr)
                return
            }
            var start = 0
            // The loop runs while more than one chunk remains. The tail, up to CHUNK_SIZE bytes,
            // is logged below together with tr, so the stack trace is printed only once.
            while (start < count - CHUNK_SIZE) {
                val end = findLineBreak(bytes, start)
                Log.i(tag, String(bytes, start, end - start, Charsets.UTF_8))
                // If end landed on a newline (less than a full chunk), that newline is skipped. On
                // a hard cut, end is the next start. For example, with 5000 bytes and no newlines,
                // slices start at 0, 2000 and 4000.
                start = if (end - start < CHUNK_SIZE) end + 1 else end
            }
            if (count > start) {
                Log.i(tag, String(bytes, start, count - start, Charsets.UTF_8), tr)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * 在 [CHUNK_SIZE] 范围内反向找换行符，用于切片落点。
     * <p>若找不到 {@code \n}，返回 [fromIndex] + [CHUNK_SIZE]（不超过末尾下标）。</p>
     */
    fun findLineBreak(bytes: ByteArray, fromIndex: Int): Int {
        // The index is clamped to the last byte. Callers only pass fromIndex < size - CHUNK_SIZE,
        // so the clamp does not trigger from logChunked.
        val end = (fromIndex + CHUNK_SIZE).coerceAtMost(bytes.size - 1)
        // Only the CHUNK_SIZE bytes ending at end are searched. A hard cut therefore yields a
        // slice of exactly CHUNK_SIZE bytes, and a cut may split a multi-byte character.
        val floor = end - CHUNK_SIZE + 1
        for (i in end downTo floor) {
            if (bytes[i] == '\n'.code.toByte()) return i
        }
        return end
    }

    /**
     * info 级别日志：日志关闭时不输出。
     * <p>自动按 {@link #CHUNK_SIZE} 切片，避免长 JSON/stack trace 被 Logcat 截断。</p>
     */
    fun logInfo(tag: String, msg: String) {
        if (enabled) logChunked(tag, msg, null)
    }

    /**
     * debug 级别日志：日志关闭时不输出。
     * <p>自动按 {@link #CHUNK_SIZE} 切片，避免长 JSON/stack trace 被 Logcat 截断。</p>
     */
    fun logDebug(tag: String, msg: String) {
        if (enabled) logChunked(tag, msg, null)
    }

    /**
     * info 级别异常日志：日志关闭时不输出。
     * <p>自动按 {@link #CHUNK_SIZE} 切片避免长 JSON/stack trace 被 Logcat 截断。</p>
     */
    fun logInfo(tag: String, msg: String, tr: Throwable?) {
        if (enabled) logChunked(tag, msg, tr)
    }

    /**
     * debug 级别异常日志：日志关闭时不输出。
     * <p>自动按 {@link #CHUNK_SIZE} 切片避免长 JSON/stack trace 被 Logcat 截断。</p>
     */
    fun logDebug(tag: String, msg: String, tr: Throwable?) {
        if (enabled) logChunked(tag, msg, tr)
    }

    /**
     * 记录 SDK 内部捕获到的异常，日志关闭时不输出。
     */
    @JvmStatic
    fun logException(throwable: Throwable?) {
        if (enabled)
            // An empty message is passed, and Log.e prints the stack trace of throwable.
            Log.e("laException", "", throwable)
    }
}

/*
 * Reads an asset or a file into a heap ByteBuffer. The byte array is sized from available() and
 * filled by one read call. use closes the stream; an extra explicit close ignores its IOException.
 * The private constructor leaves the companion functions as the only entry points.
 */
package com.mc.modelkit.utils

import android.content.res.AssetManager
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

class IOUtils private constructor() {

  companion object {

    /**
     * 读取资源
     */
    fun readAssets(assets: AssetManager, path: String): ByteBuffer {
      return assets.open(path).use { input ->
        val bytes = ByteArray(input.available())
        input.read(bytes)

        // wrap shares the array and sets position 0 and limit to the array length, so the buffer
        // is ready to read.
        val buffer = ByteBuffer.wrap(bytes)
        try {
          input.close()
        } catch (e: IOException) {
          // ignore
        }
        buffer
      }
    }

    /**
     * 读取文件
     */
    fun readFile(path: String): ByteBuffer {
      return FileInputStream(path).use { input ->
        val bytes = ByteArray(input.available())
        input.read(bytes)

        // As in readAssets: the buffer wraps the array directly, with position 0 and limit equal
        // to the array length.
        val buffer = ByteBuffer.wrap(bytes)
        try {
          input.close()
        } catch (e: IOException) {
          // ignore
        }
        buffer
      }
    }
  }
}

/*
 * IOException for a failed read whose message joins a fixed prefix and the file's absolute path.
 */
package com.pelnoren.chunk.app.common

import java.io.File
import java.io.IOException

class IOReadException(file: File) : IOException("NO ACCESS READ,${file.absolutePath}")

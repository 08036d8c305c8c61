/*
 * Returns the current length of the task's file when an entry named bean.fileName is listed in
 * bean.path, else 0, creating that directory first.
 */
package com.pelnoren.chunk.app.common.download.manager.utils

import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import java.io.File

object FileChecker {

    fun  checkExist(bean: DownloadTaskBean): Long {
        val file = File(bean.path)
        file.mkdirs()
        if(file.list()?.isNotEmpty() == true){
            for(temp in file.list()!!){
                if(temp == bean.fileName){
                    return bean.file.length()
                }
            }
        }
        return 0
    }
}

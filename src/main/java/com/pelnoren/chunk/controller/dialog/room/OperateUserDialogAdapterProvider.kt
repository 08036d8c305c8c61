/*
 * Creates a new OperateUserDialogAdapter each time the lambda is invoked.
 */
package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.controller.dialog.room.adapter.OperateUserDialogAdapter

internal val OperateUserDialogAdapterProvider = { ->
    OperateUserDialogAdapter()
}

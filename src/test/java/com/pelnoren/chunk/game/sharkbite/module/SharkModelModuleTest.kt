package com.pelnoren.chunk.game.sharkbite.module

import android.app.Application
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharkModelModuleTest {

    @Test
    fun clearingSelectedTeethReportsTheClearedToothIndexAndKeepsTheExcludedOne() {
        val module = SharkModelModule()
        val synced = ArrayList<Int>()
        module.subscribeModelRender(object : SharkBiteGameModelRenderSubscriber {
            override fun onModelMatrixShouldSyncToServer(roomId: String, playId: String, mm: FloatArray) {}
            override fun onModelMatrixUpdated(mm: FloatArray) {}
            override fun onToothStateSynced(toothIndex: Int, state: Int) {
                synced.add(toothIndex)
            }
            override fun onReceivedRemoteModelRotateInstruction(rotateX: Float, rotateY: Float) {}
            override fun onTeethReset(unavailableToothIndices: IntArray?) {}
            override fun onSharkMouthClosed(outedPlayer: SharkBiteOutedPlayerEntity?, isSelf: Boolean, teethState: IntArray) {}
        })
        // Positions are 1-based: positions 3 and 5 are teeth 2 and 4.
        module.syncToothSelectedState(intArrayOf(3, 5))
        synced.clear()

        module.clearToothSelectedState(intArrayOf(5))

        assertEquals(listOf(2), synced)
        assertArrayEquals(intArrayOf(5), module.provideSelectedToothPositions())
    }
}

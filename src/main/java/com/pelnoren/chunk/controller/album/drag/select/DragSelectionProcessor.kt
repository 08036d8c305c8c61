package com.pelnoren.chunk.controller.album.drag.select

/**
 * Turns the range a finger sweeps with DragSelectTouchListener into selection changes, in the
 * chosen Mode, through an ISelectionHandler (the adapter's selection).
 */
class DragSelectionProcessor(private val selectionHandler: ISelectionHandler) :
    DragSelectTouchListener.OnDragSelectListener {

    /**
     * What sweeping over an item does.
     */
    enum class Mode {
        /** Items in the range become selected; items leaving it become unselected. */
        Simple,
        /** Items in the range change state; items leaving it get their state from before the sweep back. */
        ToggleAndUndo,
        /** Items in the range take the new state of the first item (its state toggled); items leaving it take the first item's former state. */
        FirstItemDependent,
        /** Items in the range take the new state of the first item; items leaving it get their state from before the sweep back. */
        FirstItemDependentToggleAndUndo
    }

    /**
     * The selection that a sweep reads and changes.
     */
    interface ISelectionHandler {
        /** The positions selected now. */
        val selection: Set<Int>

        fun isSelected(index: Int): Boolean

        /**
         * Sets the items start..end (inclusive) selected or not.
         */
        fun updateSelection(start: Int, end: Int, isSelected: Boolean, calledFromOnStart: Boolean)
    }

    /**
     * Told when a sweep starts and ends.
     */
    interface ISelectionStartFinishedListener {
        fun onSelectionStarted(start: Int, originalSelectionState: Boolean) {}

        fun onSelectionFinished(end: Int)
    }

    private var mode = Mode.Simple
    private var startFinishedListener: ISelectionStartFinishedListener? = null
    private var checkSelectionState = false
    private var originalSelection: Set<Int> = HashSet()
    private var firstWasSelected = false

    fun withMode(mode: Mode): DragSelectionProcessor {
        this.mode = mode
        return this
    }

    fun withStartFinishedListener(listener: ISelectionStartFinishedListener?): DragSelectionProcessor {
        this.startFinishedListener = listener
        return this
    }

    /**
     * When set, only items whose state really changes are passed to updateSelection.
     */
    fun withCheckSelectionState(check: Boolean): DragSelectionProcessor {
        this.checkSelectionState = check
        return this
    }

    override fun onSelectionStarted(start: Int) {
        originalSelection = HashSet(selectionHandler.selection)
        firstWasSelected = originalSelection.contains(start)
        when (mode) {
            Mode.Simple -> update(start, start, true, true)
            Mode.ToggleAndUndo, Mode.FirstItemDependent, Mode.FirstItemDependentToggleAndUndo ->
                update(start, start, !firstWasSelected, true)
        }
        startFinishedListener?.onSelectionStarted(start, firstWasSelected)
    }

    override fun onSelectionFinished(end: Int) {
        originalSelection = HashSet()
        startFinishedListener?.onSelectionFinished(end)
    }

    /**
     * Items start..end entered the swept range (isSelected) or left it (!isSelected).
     */
    override fun onSelectChange(start: Int, end: Int, isSelected: Boolean) {
        when (mode) {
            Mode.Simple -> update(start, end, isSelected, false)
            Mode.ToggleAndUndo -> for (i in start..end) {
                val original = originalSelection.contains(i)
                update(i, i, if (isSelected) !original else original, false)
            }
            Mode.FirstItemDependent -> update(start, end, if (isSelected) !firstWasSelected else firstWasSelected, false)
            Mode.FirstItemDependentToggleAndUndo -> for (i in start..end) {
                update(i, i, if (isSelected) !firstWasSelected else originalSelection.contains(i), false)
            }
        }
    }

    private fun update(start: Int, end: Int, isSelected: Boolean, calledFromOnStart: Boolean) {
        if (!checkSelectionState) {
            selectionHandler.updateSelection(start, end, isSelected, calledFromOnStart)
            return
        }
        for (i in start..end) {
            if (selectionHandler.isSelected(i) != isSelected) {
                selectionHandler.updateSelection(i, i, isSelected, calledFromOnStart)
            }
        }
    }
}

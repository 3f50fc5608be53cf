/*
 * Shows a floor selector made of an indicator button, up and down buttons and a list of floors,
 * and reports the chosen Level to a Listener. setFloors fills allFloors and sets a default current
 * floor. The first floor is shown on the indicator, and every later floor goes to the
 * FloorsAdapter list. Button and list taps go through selectFloor, which updates currentFloor and
 * the indicator before calling the listener. isOpen decides whether the list or the up and down
 * buttons are visible.
 */
package org.zennorel.maps.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.models.Level
import org.zennorel.maps.R
import org.zennorel.maps.ui.adapters.FloorsAdapter
import org.zennorel.pointr.map.DEFAULT_LEVEL_TO_SHOW
import org.zennorel.utils.displayName

class FloorPicker : RelativeLayout {

    /**
     * Property initializers such as floorsAdapter run before a secondary constructor's body, so
     * the adapter already exists when it is attached below; all three constructors repeat this
     * setup.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.wayfind_floor_picker, this)



        findViewById<FloorButton>(R.id.indicatorButton).toggleText(false)
        // While the list is open, a tap selects the first floor, which the indicator stands for,
        // and then closes the list; while closed, it only opens the list.
        findViewById<FloorButton>(R.id.indicatorButton).setOnClickListener {
            if (isOpen) {
                selectFloor(allFloors[0], true)
            }
            toggleList()
        }

        findViewById<ImageButton>(R.id.upButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            // selectFloor(Int) looks the index up through getFloorForLevel. With 3 floors and the
            // current at index 2, the result 3 survives coerceIn(0, 3), gets null back, and
            // nothing changes. With no current floor, indexOf gives -1 and the step lands on index
            // 0.
            selectFloor((allFloors.indexOf(currentFloor) + 1).coerceIn(0, allFloors.size), true)
        }

        findViewById<ImageButton>(R.id.downButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            // At index 0, the result -1 is coerced back to 0, which is the current floor, so
            // selectFloor returns before calling levelSelected.
            selectFloor((allFloors.indexOf(currentFloor) - 1).coerceIn(0, allFloors.size), true)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.floorList)
        // reverseLayout is true, so list position 0 is drawn at the bottom end of the list.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = floorsAdapter
    }

    /**
     * Same wiring as the single-argument constructor, for views created with XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.wayfind_floor_picker, this)



        findViewById<FloorButton>(R.id.indicatorButton).toggleText(false)
        findViewById<FloorButton>(R.id.indicatorButton).setOnClickListener {
            if (isOpen) {
                selectFloor(allFloors[0], true)
            }
            toggleList()
        }

        findViewById<ImageButton>(R.id.upButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            selectFloor((allFloors.indexOf(currentFloor) + 1).coerceIn(0, allFloors.size), true)
        }

        findViewById<ImageButton>(R.id.downButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            selectFloor((allFloors.indexOf(currentFloor) - 1).coerceIn(0, allFloors.size), true)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.floorList)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = floorsAdapter
    }

    /**
     * Same wiring again, with a default style attribute passed to the parent.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.wayfind_floor_picker, this)




        findViewById<FloorButton>(R.id.indicatorButton).toggleText(false)
        findViewById<FloorButton>(R.id.indicatorButton).setOnClickListener {
            if (isOpen) {
                selectFloor(allFloors[0], true)
            }
            toggleList()
        }

        findViewById<ImageButton>(R.id.upButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            selectFloor((allFloors.indexOf(currentFloor) + 1).coerceIn(0, allFloors.size), true)
        }

        findViewById<ImageButton>(R.id.downButton).setOnClickListener {
            listener?.onLevelSelectedManually()
            selectFloor((allFloors.indexOf(currentFloor) - 1).coerceIn(0, allFloors.size), true)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.floorList)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = floorsAdapter
    }

    interface Listener {
        fun levelSelected(level: Level)
        fun onLevelSelectedManually()
    }

    /**
     * Tapping a list item selects that Level as a manual choice and then toggles the list closed.
     */
    private val floorsAdapter: FloorsAdapter =
        FloorsAdapter({ selectedLevel ->
            selectFloor(selectedLevel, true)
            toggleList()
        })

    var listener: Listener? = null
    /**
     * Null until setFloors or a selection sets it; openList finds it in allFloors by equality.
     */
    private var currentFloor: Level? = null
    /**
     * Every floor but the first, so list position p holds allFloors[p + 1].
     */
    private var listFloors: List<Level> = ArrayList()
    private var allFloors: List<Level> = emptyList()

    private var isOpen: Boolean = false

    fun getCurrentFloor(): Level? = currentFloor

    /**
     * floors must hold at least one Level and an index DEFAULT_LEVEL_TO_SHOW, or the lookup and
     * first() throw. A current floor kept from an earlier call is not replaced, even if the new
     * list lacks it.
     */
    fun setFloors(floors: List<Level>) {
        if (currentFloor == null) {
            currentFloor = floors[DEFAULT_LEVEL_TO_SHOW]
            findViewById<FloorButton>(R.id.indicatorButton).indicatorText =
                currentFloor?.let { it.displayName() } ?: ""
        }
        allFloors = floors
        // With a single floor this list is empty, and only the indicator remains.
        listFloors = floors.subList(1, floors.size)
        floorsAdapter.setItems(listFloors)
        findViewById<FloorButton>(R.id.indicatorButton).levelText = floors.first().displayName()
        findViewById<FloorButton>(R.id.indicatorButton).toggleText(isOpen)
    }

    /**
     * Returns without effect when levelNumber is at or past the end of allFloors.
     */
    private  fun selectFloor(levelNumber: Int, manualSelection: Boolean = false) {
        selectFloor(getFloorForLevel(levelNumber) ?: return, manualSelection)
    }

    /**
     * Reselecting the current floor does nothing. Otherwise, a manual choice first reports
     * onLevelSelectedManually, then the floor is shown and passed to levelSelected.
     */
    private fun selectFloor(floor: Level, manualSelection: Boolean = false) {
        if (currentFloor == floor) {
            return
        }

        if (manualSelection) {
            listener?.onLevelSelectedManually()
        }

        updateCurrentFloor(floor)
        // Notify the listener if it's available
        listener?.levelSelected(floor)
    }

    private fun updateCurrentFloor(floor: Level) {
        currentFloor = floor
        findViewById<FloorButton>(R.id.indicatorButton).indicatorText =
            floor.displayName()
        findViewById<FloorButton>(R.id.indicatorButton).updateIndicatorText()
    }

    internal fun toggleList() {
        isOpen = !isOpen
        if (isOpen) {
            openList()
        } else {
            closeList()
        }

        findViewById<FloorButton>(R.id.indicatorButton).toggleText(isOpen)
    }

    private fun getFloorForLevel(level: Int): Level? {
        // Negative values are not checked here; the up and down handlers coerce theirs to at least
        // 0.
        if (allFloors.isEmpty() || level >= allFloors.size) {
            return null
        }
        return allFloors[level]
    }


    private fun openList() {
        findViewById<ImageButton>(R.id.upButton).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.downButton).visibility = View.INVISIBLE

        // Example: floors [G, 1, 2] give the list [1, 2]. The current floor 2 has index 2, which
        // is within itemCount 2, so list position 1 is highlighted and scrolled to. An index of -1
        // matches neither branch.
        var currentLevelIndex = allFloors.indexOf(currentFloor)

        if (currentLevelIndex == 0) { // not in the list
            // Highlight the indicator button
            findViewById<FloorButton>(R.id.indicatorButton).highlight()
            // Scroll to the first item of the list
            findViewById<RecyclerView>(R.id.floorList).scrollToPosition(0)
        }

        // The list holds every floor after the first, so floor index i is list position i - 1
        if (currentLevelIndex > 0 && currentLevelIndex <= floorsAdapter.itemCount) {
            findViewById<FloorButton>(R.id.indicatorButton).unhighlight()
            currentLevelIndex -= 1
            floorsAdapter.highlightItemAt(currentLevelIndex)
            findViewById<RecyclerView>(R.id.floorList).scrollToPosition(currentLevelIndex)
        }

        floorsAdapter.showItems()
    }

    /**
     * The reverse of openList: the list hides and the up and down buttons return.
     */
    private fun closeList() {
        findViewById<ImageButton>(R.id.upButton).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.downButton).visibility = View.VISIBLE

        floorsAdapter.hideItems()
    }

    /**
     * Updates the shown floor for a change made elsewhere, bypassing selectFloor so that no
     * listener method is called.
     */
    fun levelWasChanged(level: Level) {
        updateCurrentFloor(level)
    }

}

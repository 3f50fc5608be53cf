/*
 * Drives a facility and level picker for a venue: the view's two click callbacks open
 * single-choice dialogs built from the facilities and levels lists, and a picked row is passed
 * back by index to the matching selection lambda. Venue, facility and level selection each post
 * their work to one TaskExecutor, update the current* state and lists there, and then switch to
 * the main thread to change the view's text. Only level selection notifies
 * FacilityLevelSelectionListener instances, after the level text is set. The expected order is
 * venue, then facility, then level, which setSelection follows.
 */
package com.brabevel.core.map.widget.selection

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.brabevel.CollectionUtils
import com.brabevel.AdvertiserUtils
import com.brabevel.ExecutorRunner
import com.brabevel.TaskExecutor
import com.brabevel.core.R
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.venue.VenueFacilityManager

/**
 * Registers its own view listener in init, so the view's facility and level clicks reach this
 * controller as soon as it is built.
 */
internal class FacilityLevelSelectionController internal constructor(
    private val view: FacilityLevelSelectionView,
    private val venueFacilityManager: VenueFacilityManager
) : PTRAdvertiserImpl<FacilityLevelSelectionListener>() {

    /**
     * Written from background tasks and read again on the main thread; a null here makes level
     * selection stop early.
     */
    internal var currentVenue: Venue? = null
    internal var currentFacility: Facility? = null
    internal var currentLevel: Level? = null
    /**
     * Dialog rows follow this list's order, so the index a dialog reports is used directly as a
     * position in it.
     */
    private val facilities = mutableListOf<Facility>()
    private val levels = mutableListOf<Level>()
    var dialog: AlertDialog? = null

    private val executor = TaskExecutor(FacilityLevelSelectionController::class.java.toString())

    val listener = object : FacilityLevelSelectionView.Listener {
        override fun onFacilitySelectClicked() {
            ExecutorRunner.runOnMainThread(executor) {
                val selectionItemTitles = facilities.map { it.displayableTitle }
                // When currentFacility is null or not in the list, indexOf gives -1, and the
                // dialog opens with no row checked.
                showSelectionDialog(
                    R.string.facility_selection_label_text,
                    selectionItemTitles, facilities.indexOf(currentFacility)
                ) { facilitySelectionListener.invoke(facilities[it]) }
            }
        }

        override fun onLevelSelectClicked() {
            ExecutorRunner.runOnMainThread(executor) {
                val selectionItemTitles = levels.map { it.displayableTitle }
                showSelectionDialog(
                    R.string.level_selection_label_text,
                    selectionItemTitles, levels.indexOf(currentLevel)
                ) { levelSelectionListener.invoke(levels[it]) }
            }
        }
    }

    init {
        view.addListener(listener)
    }

    internal val venueSelectionListener: (venue: Venue) -> Unit = { venue ->

        ExecutorRunner.runInBackground(executor) {
            // Picking the venue that is already current does nothing, so the facility list is not
            // reloaded.
            if (currentVenue == venue) {
                Plog.v("Current venue is same with selected venue. Venue = $venue")
                return@runInBackground
            }

            // currentVenue comes from the manager lookup and can become null, while the facility
            // list below is still read from the venue that was passed in.
            currentVenue = venueFacilityManager.getVenue(venue.internalIdentifier)

            // We call getVenue() again if facilities are empty
            val currentFacilities = venue.facilities.ifEmpty {
                // If the passed venue has no facilities, the manager is asked once more; if that
                // also yields null, the empty list stays.
                venueFacilityManager.getVenue(venue.internalIdentifier)?.facilities ?: venue.facilities
            }
            CollectionUtils.replaceContents(facilities, currentFacilities)
        }
    }

    private val facilitySelectionListener: (facility: Facility) -> Unit = { selectedFacility ->
        ExecutorRunner.runInBackground(executor) {
            if (currentFacility == selectedFacility) {
                Plog.v("Current facility is same with selected facility. Facility = $selectedFacility")
                return@runInBackground
            }

            // currentFacility comes from the manager, falling back to the selected facility when
            // the lookup returns null, since it is dereferenced with !! on the main thread below.
            currentFacility = venueFacilityManager.getFacility(selectedFacility.internalIdentifier)
                ?: selectedFacility
            // The old level belongs to the previous facility, so it is cleared; the level dialog
            // then opens with no row checked.
            currentLevel = null

            // We call getFacility() again if levels are empty
            val selectedFacilityLevels = selectedFacility.levels.ifEmpty {
                venueFacilityManager.getFacility(selectedFacility.internalIdentifier)?.levels
                    ?: selectedFacility.levels
            }
            CollectionUtils.replaceContents(levels, selectedFacilityLevels)

            ExecutorRunner.runOnMainThread(executor) {
                view.setSelectedFacilityText(
                    view.context.getString(
                        R.string.selected_facility_display_template,
                        currentFacility!!.displayableTitle
                    )
                )
                // Choosing a new facility resets the level text to the prompt label, since the
                // level list has just been replaced, and currentLevel has been cleared.
                view.setSelectedLevelText(view.context.getString(R.string.level_selection_label_text))
            }
        }
    }

    private val levelSelectionListener: (level: Level) -> Unit = { selectedLevel ->
        ExecutorRunner.runInBackground(executor) {
            // A level can only be applied once both a facility and a venue have been set;
            // otherwise it is logged and dropped.
            if (currentFacility == null) {
                Plog.e("Current facility can't be null when a level is selected. Unexpected flow!")
                return@runInBackground
            }

            if (currentVenue == null) {
                Plog.e("Current venue can't be null when a level is selected. Unexpected flow!")
                return@runInBackground
            }

            // Choosing the same level again does not set the text again and does not notify
            // listeners a second time.
            if (currentLevel == selectedLevel) {
                Plog.v("Current level is same with selected level. Level = $selectedLevel")
                return@runInBackground
            }

            currentLevel = selectedLevel
            ExecutorRunner.runOnMainThread(executor) {
                view.setSelectedLevelText(
                    view.context.getString(
                        R.string.selected_level_display_template,
                        currentLevel!!.displayableTitle
                    )
                )
                // Listeners are notified on the main thread with the level that was clicked, after
                // the text shows it.
                AdvertiserUtils.advertise(this@FacilityLevelSelectionController) {
                    it.onLevelSelected(selectedLevel)
                }
            }
        }
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    /**
     * Does nothing if the level has no facility or the facility has no venue; otherwise it runs
     * the three selection steps in the user's order, so the facility step clears currentLevel
     * before the level step sets it.
     */
    fun setSelection(level: Level) {
        val facility = level.facility ?: return
        val venue = facility.venue ?: return

        venueSelectionListener(venue)
        facilitySelectionListener(facility)
        levelSelectionListener(level)
    }

    private fun showSelectionDialog(
        title: Int,
        items: List<String>,
        selectedItemIndex: Int,
        onSelection: (index: Int) -> Unit
    ) {
        // Closes any dialog that is still open before a new one replaces it in the dialog field.
        dialog?.dismiss()
        dialog = AlertDialog.Builder(view.context)
            .setTitle(title)
            .setSingleChoiceItems(
                items.toTypedArray(),
                selectedItemIndex,
                DialogInterface.OnClickListener { _, which -> onSelection(which) }
            )
            .setCancelable(true)
            .show()
    }
}

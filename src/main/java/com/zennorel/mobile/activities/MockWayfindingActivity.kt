/*
 * Shows the wayfinding arguments from the launching intent: the point of interest in a label and
 * each appointment as a card in a vertical list, whose time, place, provider and department fields
 * a lambda fills. Entry is then reported through the arguments' own logging call.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.RecycledAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import org.zennorel.data.IWayfindingArguments

class MockWayfindingActivity : UCHActivity() {
    private lateinit var args: IWayfindingArguments
    private lateinit var apptCards: RecyclerView
    private lateinit var poiLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mock_wayfinding)

        // The extra must be present and implement the interface; the cast throws otherwise.
        args = intent.extras?.get("args") as IWayfindingArguments
        val apptFmt = SimpleDateFormat("d MMM  HH:mm", Locale("en-US"))

        apptCards = findViewById(R.id.apptCards)
        poiLabel = findViewById(R.id.poiLabel)

        poiLabel.text = "poi = [${args.poi}]"
        // A null appointment time leaves the time field blank; otherwise it reads day without
        // padding, short month, two spaces, then 24-hour time.
        apptCards.adapter = RecycledAdapter(args.appointments, R.layout.mock_wayfinding_card) {card, item ->
            card.findViewById<TextView>(R.id.apptTime).text = item.time?.let { apptFmt.format(it) } ?: ""
            card.findViewById<TextView>(R.id.apptPoi).text = item.poi
            card.findViewById<TextView>(R.id.apptProv).text = item.providerName
            card.findViewById<TextView>(R.id.apptDept).text = item.departmentName
        }
        apptCards.layoutManager = LinearLayoutManager(this)

        args.sendToLog("Wayfinding.entered", hashMapOf("arg" to "value"))
    }
}

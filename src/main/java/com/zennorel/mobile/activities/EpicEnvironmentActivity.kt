/*
 * Screen for choosing a web server override. The user enters a phonebook URL, and the service
 * fetches it into a list of WebServer entries shown in a spinner; the chosen entry can then be
 * saved, or a saved one cleared. Fetching and persistence all go through one
 * EpicEnvironmentOverrideService created in onCreate and shared by every listener. Both save and
 * clear end with a Logout navigation and close the screen. The current-environment label and clear
 * button are refreshed in onCreate, on each URL edit and after a successful fetch.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.WebServer
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.views.UCHEditText

class EpicEnvironmentActivity : UCHActivity() {

  /**
   * Assigned at the start of onCreate, before any listener that reads it is attached.
   */
  private lateinit var epicEnvironmentOverrideService: EpicEnvironmentOverrideService

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_epic_environment)

    epicEnvironmentOverrideService = EpicEnvironmentOverrideService()

    val currentEnvText = findViewById<TextView>(R.id.current_epic_environment)
    // The label starts as the Default string and changes only when a saved server with a non-empty
    // name exists; otherwise the clear button keeps its layout visibility.
    currentEnvText.text = getString(R.string.current_environment) + ": " + getString(R.string.Default)
    if (epicEnvironmentOverrideService.checkIfSavedWebServerExists()) {
      val ws = epicEnvironmentOverrideService.getSavedWebServer()
      if (ws?.name != null && ws.name!!.isNotEmpty()) {
        val currentEnvText = findViewById<TextView>(R.id.current_epic_environment)
        currentEnvText.text = getString(R.string.current_environment) + ": " + ws.name
        val clearSavedEnvButton = findViewById<Button>(R.id.clear_env_button)
        clearSavedEnvButton.visibility = RelativeLayout.VISIBLE
      }
    }

    // Any edit hides the spinner group and save button, because the listed servers belong to the
    // URL processed earlier. The process button is enabled only while the whole text matches
    // Patterns.WEB_URL; for example, "abc def" with its space leaves it disabled.
    findViewById<UCHEditText>(R.id.phonebook_url_edit).addTextChangedListener(object :TextWatcher{
      override fun afterTextChanged(s: Editable?) {
        val processPhonebookButton = findViewById<Button>(R.id.process_phonebook_button)
        processPhonebookButton.isEnabled = Patterns.WEB_URL.matcher(findViewById<UCHEditText>(R.id.phonebook_url_edit).text.toString()).matches()
        val epicSelectorGroupLayout = findViewById<LinearLayout>(R.id.epic_environment_selector_group)
        epicSelectorGroupLayout.visibility = RelativeLayout.INVISIBLE
        val saveButton = findViewById<Button>(R.id.save_env_button)
        saveButton.visibility = RelativeLayout.INVISIBLE
        if (epicEnvironmentOverrideService.checkIfSavedWebServerExists()) {
          val ws = epicEnvironmentOverrideService.getSavedWebServer()
          if (ws?.name != null && ws.name!!.isNotEmpty()) {
            val currentEnvText = findViewById<TextView>(R.id.current_epic_environment)
            currentEnvText.text = getString(R.string.current_environment) + ": " + ws.name
            val clearSavedEnvButton = findViewById<Button>(R.id.clear_env_button)
            clearSavedEnvButton.visibility = RelativeLayout.VISIBLE
          }
        } else {
          // Unlike onCreate, this branch also hides the clear button when nothing is saved.
          val clearSavedEnvButton = findViewById<Button>(R.id.clear_env_button)
          clearSavedEnvButton.visibility = RelativeLayout.INVISIBLE
        }
      }
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })

    findViewById<Button>(R.id.process_phonebook_button).setOnClickListener{
      val url = findViewById<UCHEditText>(R.id.phonebook_url_edit).text.toString()
      LogHelper.debug("EpicEnvironmentActivity.process_phonebook_button with url: $url")
      // The empty click listener makes the wait overlay consume taps, so controls underneath
      // cannot be pressed while the fetch runs.
      findViewById<RelativeLayout>(R.id.wait_layout).setOnClickListener { }
      findViewById<RelativeLayout>(R.id.wait_layout).visibility = View.VISIBLE
      // The callback gets a success flag and the parsed servers; the overlay is hidden in both
      // outcomes.
      epicEnvironmentOverrideService.processPhonebook(url) { success, webServers ->
        findViewById<RelativeLayout>(R.id.wait_layout).visibility = View.GONE
        if (success) {
          val epicSelectorGroupLayout = findViewById<LinearLayout>(R.id.epic_environment_selector_group)
          epicSelectorGroupLayout.visibility = View.VISIBLE
          findViewById<Button>(R.id.save_env_button).visibility = View.VISIBLE
          if (epicEnvironmentOverrideService.checkIfSavedWebServerExists()) {
            val ws = epicEnvironmentOverrideService.getSavedWebServer()
            if (ws?.name != null && ws.name!!.isNotEmpty()) {
              val currentEnvText = findViewById<TextView>(R.id.current_epic_environment)
              currentEnvText.text = getString(R.string.current_environment) + ": " + ws.name
              val clearSavedEnvButton = findViewById<Button>(R.id.clear_env_button)
              clearSavedEnvButton.visibility = RelativeLayout.VISIBLE
            }
          }

          // ArrayAdapter displays each WebServer by its toString().
          val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, webServers)
          dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
          findViewById<Spinner>(R.id.environment_spinner).adapter = dataAdapter

          // The URL is stored only after a successful fetch, so a URL that fails does not replace
          // the stored one.
          epicEnvironmentOverrideService.savePhonebookUrl(url)
        } else {
          // On failure, every choice control is hidden, including the clear button, even when a
          // saved server exists.
          val epicSelectorGroupLayout = findViewById<LinearLayout>(R.id.epic_environment_selector_group)
          epicSelectorGroupLayout.visibility = View.INVISIBLE
          findViewById<Button>(R.id.save_env_button).visibility = View.INVISIBLE
          findViewById<Button>(R.id.clear_env_button).visibility = View.INVISIBLE
        }
      }
    }

    findViewById<Spinner>(R.id.environment_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
        // Selecting an entry only logs it; the value saved is read from selectedItem when Save is
        // pressed.
        val environment = parent.getItemAtPosition(pos) as WebServer
        LogHelper.debug("EpicEnvironmentActivity.onItemSelected: ${environment.name}")
      }
      override fun onNothingSelected(parent: AdapterView<*>) {
      }
    }

    findViewById<Button>(R.id.save_env_button).setOnClickListener {
      // The save button becomes visible only after a successful fetch has filled the spinner.
      val webServer = findViewById<Spinner>(R.id.environment_spinner).selectedItem as WebServer
      epicEnvironmentOverrideService.saveWebServer(webServer)
      NavigationService.navigate(this, AppActions.Logout)
      finish()
    }

    findViewById<Button>(R.id.clear_env_button).setOnClickListener {
      epicEnvironmentOverrideService.clearSavedWebServer()
      NavigationService.navigate(this, AppActions.Logout)
      finish()
    }

    findViewById<LinearLayout>(R.id.epic_environment_back_button_holder).setOnClickListener {
      finish()
    }

    // Prefills the field with the stored phonebook URL. This runs after the TextWatcher is
    // attached, so the append fires afterTextChanged and enables the process button when the
    // stored URL is valid.
    findViewById<UCHEditText>(R.id.phonebook_url_edit).append(epicEnvironmentOverrideService.getPhonebookUrl())
  }
}

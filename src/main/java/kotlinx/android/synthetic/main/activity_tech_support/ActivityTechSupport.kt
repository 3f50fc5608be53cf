/*
 * Extension properties that give any Activity the tech-support layout's date picker, toolbar and
 * back-button holder. Each read calls findViewById again, so nothing is held between reads.
 */
package kotlinx.android.synthetic.main.activity_tech_support

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.zennorel.mobile.R
import com.zennorel.mobile.views.UCHSelectDate

// The views of layout activity_tech_support that TechSupportActivity reads by id name (as the
// synthetic-view compiler plugin once generated them).
val Activity.dob_edit: UCHSelectDate get() = findViewById(R.id.dob_edit)
val Activity.toolbar: View get() = findViewById(R.id.toolbar)
val Activity.generic_back_button_holder: LinearLayout get() = findViewById(R.id.generic_back_button_holder)

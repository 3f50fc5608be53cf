/*
 * Wraps the Pointr SDK singleton so the app can bring it up with one call. initializeAndStart
 * checks the shared instance's state and does nothing if it is already RUNNING. Otherwise it
 * configures the SDK with the chosen environment and the license key map, but only when no
 * instance exists or it is OFF. It then registers an optional listener and starts the SDK.
 */
package org.zennorel.pointr

import android.content.Context
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.LicenseKeyMap
import com.brabevel.core.management.models.PointrEnvironment
import com.brabevel.core.nativecore.wrappers.Plog
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.EnumMap

object PointrManager {

    private val TAG = PointrManager::class.simpleName

    private const val QA_KEY = "YOUR_POINTR_QA_LICENSE_KEY"
    private const val PROD_KEY = "YOUR_POINTR_PROD_LICENSE_KEY"
    private const val DEV_KEY = "YOUR_POINTR_DEV_LICENSE_KEY"

    enum class Environment {
        DEV, QA, PROD
    }

    private val licenseKeys: MutableMap<PointrEnvironment, String> =
        EnumMap<PointrEnvironment, String>(PointrEnvironment::class.java)

    fun initializeAndStart(
        context: Context,
        environment: Environment,
        listener: PointrListener? = null
    ) {
        // Any state other than RUNNING reaches start, but initialize reconfigures only a null or
        // OFF instance.
        if (Pointr.getPointr() == null ||
            Pointr.getPointr()?.state != Pointr.State.RUNNING) {
            initialize(context, environment)
            start(listener)
        }
    }

    /**
     * Each call rewrites the same three EnumMap entries, so repeated initialization overwrites the
     * keys instead of adding more.
     */
    private fun createLicenses() {
        licenseKeys[PointrEnvironment.DEV] = DEV_KEY
        licenseKeys[PointrEnvironment.QA] = QA_KEY
        licenseKeys[PointrEnvironment.PROD] = PROD_KEY
    }

    private fun initialize(context: Context, environment: Environment) {
        if (Pointr.getPointr() == null ||
            Pointr.getPointr()?.state == Pointr.State.OFF) {
            createLicenses()

            // This exhaustive when maps each app environment to the SDK value of the same name.
            val pointrEnv = when(environment) {
                Environment.DEV -> PointrEnvironment.DEV
                Environment.QA-> PointrEnvironment.QA
                Environment.PROD -> PointrEnvironment.PROD
            }

            Pointr.with(
                context,
                LicenseKeyMap(licenseKeys),
                pointrEnv,
                Plog.LogLevel.VERBOSE
            )
        }
    }

    /**
     * The listener is added before start so it is registered when start runs; a null instance
     * makes both safe calls do nothing.
     */
    private fun start(listener: PointrListener?) {
        if (listener != null) {
            Pointr.getPointr()?.addListener(listener)
        }
        Pointr.getPointr()?.start()
    }

    /**
     * Opens the asset named "LicenseKey" plus postFix, so postFix "QA" opens "LicenseKeyQA". It
     * returns that file's first line, or logs and returns fallbackLicenseKey on IOException.
     */
    private fun readLicenseKey(context: Context, postFix: String, fallbackLicenseKey: String = ""): String {
        return try {
            context.assets?.open("LicenseKey$postFix").use { inputStream ->
                BufferedReader(InputStreamReader(BufferedInputStream(inputStream))).use { reader ->
                    reader.readLine()
                }
            }
        } catch (e: IOException) {
            Plog.e("Error reading License key - \n${e.message}")
            fallbackLicenseKey
        }
    }
}

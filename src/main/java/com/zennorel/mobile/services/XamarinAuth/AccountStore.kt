/*
 * Keeps accounts in a KeyStore that is persisted to a private app file. The constructor loads the
 * file if it exists, lookups read entries by an alias of the form username plus "-" plus service
 * id, and Delete rewrites the whole file through Save. File reads and writes are serialized on
 * fileLock.
 */
package com.zennorel.mobile.services.XamarinAuth

import android.content.Context
import android.util.Log

import com.zennorel.mobile.helpers.LogHelper

import java.io.FileNotFoundException
import java.io.IOException
import java.security.KeyStore

class AccountStore {
    private var context: Context
    private val fileLock = Any()
    private val ks = KeyStore.getInstance(KeyStore.getDefaultType())
    private val fileName = "Xamarin.Social.Accounts"
    private val PasswordHardCoded = "".toCharArray()
    private var Password = "System.Char[]".toCharArray()
    private var prot = KeyStore.PasswordProtection(Password)

    /**
     * Becomes true only when the file existed and the keystore loaded from it without an IO error.
     */
    var passwordFileExists = false

    constructor(context: Context) {
        this.context = context
        try {
            synchronized(fileLock) {
                if (fileExists(context, fileName)) {
                    context.openFileInput(fileName).use { fis ->
                        ks.load(fis, Password)
                    }
                    passwordFileExists = true
                }
            }
        }
        catch (ex: FileNotFoundException) {
            Log.d("AccountStore","No Xamarin File Found: ${ex.message}")
        }
        catch (ex: IOException) {
            LogHelper.error(ex)
        }
    }
    fun makeAlias(account: Account, serviceId: String): String {
        // For example, user "alice" with service "svc" gives the alias "alice-svc".
        return account.username + "-" + serviceId
    }

    fun fileExists(context: Context, fileName: String): Boolean {
        val expectedPath = context.getFileStreamPath(fileName)
        return expectedPath != null && expectedPath.exists()
    }

    fun FindAccountsForService(serviceId: String): List<Account> {
        var list = mutableListOf<Account>()
        // Matching is by suffix, so alias "alice-svc" is found for service "svc".
        val end = "-" + serviceId
        if (ks.aliases().hasMoreElements()) {
            ks.aliases().toList().forEach {
                if (it.toString().endsWith(end)) {
                    val item = ks.getEntry(it.toString(), prot) as KeyStore.SecretKeyEntry
                    if (item != null) {
                        val key = item.secretKey
                        // Each entry stores the serialized account as the encoded bytes of a
                        // secret key, which are turned back into a String before deserializing.
                        list.add(Account.Deserialize(String(key.encoded)))
                    }
                }
            }
        }
        // The results are sorted by Account's natural order, so the order does not depend on the
        // keystore's alias order.
        list.sort()
        return list
    }

    fun Delete(account: Account, serviceId: String) {
        val alias = makeAlias(account, serviceId)

        ks.deleteEntry(alias)
        // The deletion only reaches storage through this full rewrite of the keystore file.
        Save(context)
    }

    fun Save(context: Context) {
        synchronized(fileLock) {
            // MODE_PRIVATE replaces any previous file contents with the current keystore.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos ->
                ks.store(fos, Password)
                fos.flush()
                fos.close()
            }
        }
    }
}

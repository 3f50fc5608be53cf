/*
 * Static device helpers: a display name from Build's manufacturer and model, copying a PDF into
 * the public Downloads folder and registering it with DownloadManager, reading the developer
 * "don't keep activities" setting, checking whether any installed browser offers a Custom Tabs
 * service, and a process-wide flag for whether Custom Tabs were opened.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * Static, so it is shared by every caller in the process and starts false again in a new
     * process.
     */
    private static boolean CUSTOMTABS_OPENED;

    public static String getName(){
        return getModel();
    }
    public static String getID(IPEUser user){
        return user.getDeviceID();
    }

    /**
     * Skips repeating the manufacturer when the model already starts with it. Example:
     * MANUFACTURER "acme" with MODEL "acme X1" returns "acme X1"; MODEL "X1" returns the
     * capitalized manufacturer, a space, then "X1".
     */
    public static String getModel(){
        String manufacturer = Build.MANUFACTURER.trim();
        String model = Build.MODEL;
        if(model.startsWith(manufacturer))
            return model;
        return StringUtils.capitalized(manufacturer) + " " + model;
    }

    public static void savePdfToDownloads(Context context, @NonNull Uri filePath) {
        // Only the Uri's path is used; its scheme and authority are dropped.
        savePdfToDownloads(context, new File(filePath.getPath()));
    }

    public static void savePdfToDownloads(Context context, @NonNull File filePath) {
        String pdfName = filePath.getName();
        // Replaces everything after the last dot with "pdf", so "report.tmp" is saved as
        // "report.pdf".
        pdfName = pdfName.substring(0, pdfName.lastIndexOf(".")) + ".pdf";
        File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        try {
            FileUtils.copy(filePath, dest);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers the copy with the file name as both title and description, lets the media
            // scanner index it, and shows a completion notification.
            downloadManager.addCompletedDownload(dest.getName(), dest.getName(), true, "application/pdf", dest.getAbsolutePath(), dest.length(), true);
            ToastUtil.makeText(context, R.string.wp_pdf_download_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A failed copy only logs and shows an error toast; nothing is thrown to the caller.
            e.printStackTrace();
            ToastUtil.makeErrorText(context, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isDontKeepActivityEnabled(Context context) {
        // The setting reads 0 when it is absent, so a missing value counts as disabled.
        int alwaysFinishActivitiesInt = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        return alwaysFinishActivitiesInt != 0;
    }

    /**
     * Finds every activity that handles a browsable http VIEW intent, then keeps those whose
     * package also resolves the Custom Tabs service action. Returns true when at least one does,
     * and false when no browser is installed.
     */
    public static boolean hasCustomTabSupport(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent webIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));
        List<ResolveInfo> browserActivitiesList = pm.queryIntentActivities(webIntent, 0);
        List<ResolveInfo> customeTabSupportedList = new ArrayList<>();
        for (ResolveInfo info : browserActivitiesList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                customeTabSupportedList.add(info);
            }
        }
        return customeTabSupportedList.size()>0;

    }   
    
    public static void setCustomtabsOpened(boolean value){
        CUSTOMTABS_OPENED = value;
    }

    public static boolean getCustomTabsOpened(){
        return CUSTOMTABS_OPENED;
    }


}

package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Locale;

public class LocaleUtil
{
    /**
     * Returns true if the current locale uses an arabic font that MyChart supports.
     */
    public static boolean isArabicLocale()
    {
        // Defaults to false when the MyChartRef component is not registered.
        boolean isArabicLocale = false;
            IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

         if (myChartRefAPI != null)
        {
            isArabicLocale = myChartRefAPI.isArabicLocale();
        }

        return isArabicLocale;
    }

    /**
     * Returns true if our current locale has an ordering where month comes first, then day, then
     * week as standard.
     */
    public static boolean isOrderMonthWeekday()
    {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef,
                                                                                          IMyChartRefComponentAPI.class);
        // Defaults to month-first when the component is not registered.
        boolean isOrderMonthWeekday = true;

        if (api != null)
        {
            isOrderMonthWeekday = api.isOrderMonthWeekday();
        }

        return isOrderMonthWeekday;
    }

    public static Locale getFormatterLocale()
    {
        Locale formatterLocale = null;
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null)
        {
            // The provider is queried a second time here, and that result is used.
            formatterLocale = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).getFormatterLocale();
        }

        // Falls back to the device default locale when there is no component or no locale from it.
        if (formatterLocale == null)
        {
            formatterLocale = Locale.getDefault();
        }

        return formatterLocale;
    }

    /**
     * @return True if current locale is Right To Left.
     */
    public static boolean isRightToLeft(Context context)
    {
        boolean isRightToLeft = false;
        // A null context or missing resources report left-to-right.
        if(context!=null && context.getResources()!=null)
        {
            isRightToLeft = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        }
        return isRightToLeft;
    }

    /**
     * @return the locale of the data returned from webservices or current default locale if webservices locale was not specified.
     */
    public static Locale getLanguageLocale()
    {
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class); 
        Locale languageLocale = null;
        if (myChartRefAPI != null)
        {
            languageLocale = myChartRefAPI.getLanguageLocale();
        }

        if (languageLocale == null)
        {
            languageLocale = Locale.getDefault();
        }

        return languageLocale;
    }
}

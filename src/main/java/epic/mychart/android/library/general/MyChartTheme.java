/*
 * Supplies a shared default theme whose colors come from a default-constructed branding
 * configuration, with no background image and the to-do theme left on.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

public class MyChartTheme implements IPETheme
{
    /**
     * This single shared instance is created when the class loads.
     */
    private static MyChartTheme instance = new MyChartTheme();
    private MyChartBrandingConfiguration configuration;

    public MyChartTheme()
    {
        configuration = new MyChartBrandingConfiguration();
    }

    public static MyChartTheme getInstance() {
        return instance;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor originColor)
    {
        return configuration.getBrandedColor(context, originColor);
    }

    @Override
    public String getBackgroundImageUrl() {
        return null;
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context)
    {
        return false;
    }


}

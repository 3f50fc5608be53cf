package com.brivitra.patientengagement.homepage;

/**
 * What the feed's cells act through: the home page that shows them, which navigates for them.
 */
public interface HomepageContext extends HomePageNavigator {
}

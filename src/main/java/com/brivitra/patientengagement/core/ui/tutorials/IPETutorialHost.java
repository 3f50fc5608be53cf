/*
 * Hosts tutorials: it is told when one is available, records and answers which tutorial ids are
 * completed, and supplies replacement text and whether tutorials start on their own.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import java.util.HashMap;

/**
 * The screen a tutorial runs on: whether to show it and what was completed.
 */
public interface IPETutorialHost {
    void tutorialIsAvailable(boolean isAvailable);

    void didCompleteTutorial(String tutorialId);

    boolean isTutorialCompleted(String tutorialId);

    HashMap<String, CharSequence> getGlobalReplacementMap();

    boolean getShowTutorialsAutomatically();
}

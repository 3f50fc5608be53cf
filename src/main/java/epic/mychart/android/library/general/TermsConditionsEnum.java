/*
 * Names have no separators, so an upper-cased server value must match exactly.
 */
package epic.mychart.android.library.general;

/**
 * Which terms the user must accept at login, named as the server's terms status upper-cased.
 */
public enum TermsConditionsEnum {
    DONOTSHOW,
    NEWTERMS,
    UPDATEDTERMS,
    PROXYDISCLAIMERONLY
}

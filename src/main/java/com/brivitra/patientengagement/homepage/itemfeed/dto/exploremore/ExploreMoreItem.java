package com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 *  Explore more item, providing the actions for the feed action buttons.
 */
public class ExploreMoreItem implements FeedActionButtonsControl.ActionHandler {
    /**
     * One explore more card. The primary and secondary URIs become redirect actions for the action
     * buttons, and a tertiary action is never offered.
     */
    @SerializedName("TitleDisplayText")
    private String titleDisplayText;

    @SerializedName("BodyDisplayText")
    private String bodyDisplayText;

    @SerializedName("IconKey")
    private String iconKey;

    /**
     * Protected, unlike the other fields, so subclasses can read or set the action URIs.
     */
    @SerializedName("PrimaryUri")
    protected  String primaryUri;

    @SerializedName("PrimaryUriDisplayText")
    protected  String primaryUriDisplayText;

    @SerializedName("SecondaryUri")
    protected  String secondaryUri;

    @SerializedName("SecondaryUriDisplayText")
    protected  String secondaryUriDisplayText;

    @SerializedName("EncryptedLppId")
    private String encryptedLppId;

    @SerializedName("EncryptedCctId")
    private String encryptedCctId;

    @SerializedName("ActionAuditExtras")
    private Map<String, String> actionAuditExtras;

    /**
     * Get the action audit extras.
     *
     * @return map of the action audit extras
     */
    public Map<String, String> getActionAuditExtras() {
        return this.actionAuditExtras;
    }

    /**
     * Get the body text
     *
     * @return the body text
     */
    public String getBodyDisplayText() {
        return bodyDisplayText;
    }

    /**
     * Get the encrypted cct id
     *
     * @return the encrypted cct id
     */
    public String getEncryptedCctId() {
        return encryptedCctId;
    }

    /**
     * Get the encrypted lpp id
     *
     * @return the encrypted lpp id
     */
    public String getEncryptedLppId() {
        return encryptedLppId;
    }

    /**
     * Get the icon key
     *
     * @return the icon key
     */
    public String getIconKey() {
        return iconKey;
    }

    /**
     * Get the title text
     *
     * @return the title text
     */
    public String getTitleDisplayText() {
        return titleDisplayText;
    }

    @Override
    public Action getPrimaryAction() {
        // A new Action is built on each call, even when the URI is null, so callers must check the
        // URI instead of the Action.
        return new Action(primaryUri, primaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getSecondaryAction() {
        return new Action(secondaryUri, secondaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getTertiaryAction() {
        // Null tells the button control there is no third button.
        return null;
    }
}

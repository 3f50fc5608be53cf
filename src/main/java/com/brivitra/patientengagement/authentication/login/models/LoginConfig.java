/*
 * Gson-mapped holder for a login configuration, read from the JSON keys Features, Banner and
 * Methods. The fields have no initializers, so a key missing from the JSON leaves its getter
 * returning null rather than an empty list.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.dto.BannerFeature;
import com.brivitra.patientengagement.authentication.login.models.dto.LoginMethod;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginConfig {


    @SerializedName("Features")
    private List<BannerFeature> features;

    @SerializedName("Banner")
    private Banner banner;

    @SerializedName("Methods")
    private List<LoginMethod> methods;

    public List<BannerFeature> getFeatures() {
        return features;
    }

    public Banner getBanner() {
        return banner;
    }

    public List<LoginMethod> getMethods() {
        return methods;
    }
}

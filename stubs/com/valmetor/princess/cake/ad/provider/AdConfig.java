package com.valmetor.princess.cake.ad.provider;

/**
 * Stand-in for the ad SDK's settings: the addresses of the privacy policy and the user licence
 * that the consent text links to.
 */
public class AdConfig {
    public static final String PRIVACY_URL = "https://example.com/privacy.html";
    public static final String USER_LICENCE_URL = "https://example.com/licence.html";

    public static String GetPrivancy() {
        return PRIVACY_URL;
    }

    public static String GetUserLicence() {
        return USER_LICENCE_URL;
    }
}

/*
 * Checks, without any server call, how GameSDK derives its SSO and payment base URLs from the
 * static GameConstant settings; keepSettings saves apiBaseUrl before each test and restoreSettings
 * restores it and clears both environment URLs afterwards, so one test's settings never reach the
 * next.
 */
package com.lib.tplsdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

/** The rules that need no server: the SSO / payment base URLs. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKRulesTest {
    private String apiBaseUrl;

    @Before
    public void keepSettings() {
        BackendStandIn.start(); // the trust store must be in place before any test loads GameUtils
        apiBaseUrl = GameConstant.apiBaseUrl;
    }

    @After
    public void restoreSettings() {
        GameConstant.apiBaseUrl = apiBaseUrl;
        // Cleared because the last test sets both, and as that test shows, set environment URLs
        // take precedence over the hosts derived from apiBaseUrl.
        GameConstant.environmentSsoUrl = "";
        GameConstant.environmentPaymentUrl = "";
    }

    @Test
    public void ssoAndPaymentHostsFollowANonProductionOauthHost() {
        // A staging oauth host is expected to map to id.staging.example and
        // payment.staging.example, with the oauth label swapped for each service.
        GameConstant.apiBaseUrl = "https://oauth.staging.example";
        assertEquals("https://id.staging.example", GameSDK.getSsoBaseUrl());
        assertEquals("https://payment.staging.example", GameSDK.getPaymentBaseUrl());
    }

    @Test
    public void productionOrOtherHostsUseTheFixedSsoAndPaymentUrls() {
        GameConstant.apiBaseUrl = "https://oauth.vendor.example";
        assertEquals("https://id.vendor.example", GameSDK.getSsoBaseUrl());
        // A host with no oauth label is expected to get the same fixed URLs as the vendor's own
        // oauth host.
        GameConstant.apiBaseUrl = "https://api.example";
        assertEquals("https://id.vendor.example", GameSDK.getSsoBaseUrl());
        assertEquals("https://pay.vendor.example", GameSDK.getPaymentBaseUrl());
    }

    @Test
    public void environmentUrlsWinOverTheDerivedHosts() {
        GameConstant.apiBaseUrl = "https://oauth.staging.example";
        GameConstant.environmentSsoUrl = "https://sso.env.example";
        GameConstant.environmentPaymentUrl = "https://pay.env.example";
        assertEquals("https://sso.env.example", GameSDK.getSsoBaseUrl());
        assertEquals("https://pay.env.example", GameSDK.getPaymentBaseUrl());
    }
}

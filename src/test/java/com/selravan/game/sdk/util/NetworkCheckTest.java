/*
 * Checks which active-network transports SelravanUtil.checkNetworkConnect treats as connected.
 * Robolectric shadows give the active network each transport in turn, and then the active network
 * info is removed. The answers are gathered into one string in the order wifi, cellular, VPN,
 * ethernet, no network.
 */
package com.selravan.game.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {

	@Test
	public void onlyWifiCellularOrVpnCountAsConnected() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// All five answers are collected in one string, so a single assert shows the whole pattern
		// when it fails.
		String seen = "";
		for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI,
				NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN,
				NetworkCapabilities.TRANSPORT_ETHERNET}) {
			// A fresh capabilities object on each pass means the network has only the one
			// transport being tested.
			NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
			shadowOf(caps).addTransportType(transport);
			shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
			seen += SelravanUtil.checkNetworkConnect(context) + " ";
		}
		// With no active network info the check reports false, the last of the five answers.
		shadowOf(cm).setActiveNetworkInfo(null);
		seen += SelravanUtil.checkNetworkConnect(context);
		assertEquals("true true true false false", seen);
	}
}

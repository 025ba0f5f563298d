// Stand-in for the MyEclipse delivery client (not served by any registry): the branding of its popups, the
// window title prefix.
package com.privavik.pulse.client.trans.ui;

public class DeliveryBrandingProvider {

	public String getProductName() {
		return "MyEclipse";
	}
}

/*
 * setupDeviceSpec sets static model flags from model, manufacturer and device strings, and also
 * sets NETWORK_LTE and HEIGHT_OFFSET. The query methods then combine those flags. Queries made
 * before setupDeviceSpec see every flag as false, and several queries return a constant whatever
 * the flags.
 */
package com.nordanix.android;

public class Device
{
	// Uses basic device info to tell callers whether anything special
	// needs to be done for this specific device.

	public static boolean
		KINDLE_FIRE,

		// individual phones
		HTC_DESIRE, HTC_NEXUS_ONE,
		MOTOROLA_DROID, MOTOROLA_DROID_X,
		SAMSUNG_I400, LG_C710H, LG_VS740,
		MOTOROLA_MB860, HTC_VISION, HTC_EVO_4G,
		HTC_EVO_4G_SHIFT, HTC_THUNDERBOLT, HTC_INCREDIBLE,
		SONY_ZEUS;

	public static int HEIGHT_OFFSET = 0;

	public static boolean NETWORK_LTE = false;

	/**
	 * Model tests are case-sensitive substring or exact matches. Device tests are lowercase exact
	 * names plus a lowercase manufacturer substring. A null argument throws NullPointerException.
	 */
	public static void setupDeviceSpec(String model, String manufacturer, String device)
	{
		// determine the model
		KINDLE_FIRE = model.toLowerCase().indexOf("kindle fire") != -1 && manufacturer.toLowerCase().indexOf("amazon") != -1;
		HTC_DESIRE = model.indexOf("HTC Desire") != -1;
		HTC_INCREDIBLE = model.indexOf("ADR6300") != -1;
		HTC_NEXUS_ONE = model.indexOf("Nexus One") != -1;
		// An exact match, so a model such as "Droid 2" does not set this.
		MOTOROLA_DROID = model.equals("Droid") || model.equals("Milestone");
		MOTOROLA_DROID_X = model.indexOf("MB810") != -1 || model.indexOf("DROIDX") != -1;
		SAMSUNG_I400 = model.indexOf("aries") != -1;
		LG_C710H = model.indexOf("C710h") != -1;
		LG_VS740 = device.toLowerCase().equals("aloha") && manufacturer.toLowerCase().indexOf("lg") != -1;
		MOTOROLA_MB860 = device.toLowerCase().equals("olympus") && manufacturer.toLowerCase().indexOf("motorola") != -1;
		HTC_VISION = device.toLowerCase().equals("vision") && manufacturer.toLowerCase().indexOf("htc") != -1;
		HTC_EVO_4G = device.toLowerCase().equals("supersonic") && manufacturer.toLowerCase().indexOf("htc") != -1;
		HTC_EVO_4G_SHIFT = device.toLowerCase().equals("speedy") && manufacturer.toLowerCase().indexOf("htc") != -1;
		HTC_THUNDERBOLT = device.toLowerCase().equals("mecha") && manufacturer.toLowerCase().indexOf("htc") != -1;

		// control schemes
		SONY_ZEUS = manufacturer.equals("Sony Ericsson") && device.startsWith("R800");
		NETWORK_LTE = GluUtil.isUserOnLTE();
		Debug.log("device... lte=" + NETWORK_LTE);


		// GameLet.instance must be non-null here. Kindle Fire always gets 20; otherwise the
		// property's value is used.
		String osFix = GameLet.instance.m_nativeProperties.get("Glu-Bot-Offset");
		if(KINDLE_FIRE)
		{
			HEIGHT_OFFSET = 20;
		}
		else if(osFix!=null)
		{
			// Text such as "12" gives 12, while non-numeric text throws NumberFormatException.
			// With neither case, the earlier value stays, 0 at first.
			HEIGHT_OFFSET = new Integer(osFix);
		}
	}

	public static boolean multiTouchBroken()
	{
		return GluUtil.determineDistinctMultiTouchBroken() || HTC_NEXUS_ONE || HTC_DESIRE;
	}

	/**
	 * Returns true regardless of device. useDisplayListDroid and both downgrade checks likewise
	 * always return false.
	 */
	public static boolean isLowHeapVGA()
	{
		return true;
	}

	public static boolean multiTouchSticks()
	{
		return MOTOROLA_DROID_X || MOTOROLA_DROID;
	}

	public static boolean badlyPositionedMenuKeys()
	{
		return SAMSUNG_I400;
	}

	public static boolean useDisplayListTypical()
	{
		return HTC_NEXUS_ONE ||
				HTC_DESIRE ||
				HTC_INCREDIBLE ||
				LG_C710H ||
				LG_VS740 ||
				HTC_VISION ||
				HTC_EVO_4G ||
				HTC_THUNDERBOLT;
	}

	public static boolean useDisplayListDroid()
	{
		return false;
	}

	public static boolean usesPSPControls()
	{
		return SONY_ZEUS;
	}

	public static boolean downgradeToHVGA()
	{
		return false;
	}

	public static boolean downgradeToWVGA()
	{
		return false;
	}

	public static boolean apacheCausesOOMError()
	{
		return HTC_THUNDERBOLT;
	}
}

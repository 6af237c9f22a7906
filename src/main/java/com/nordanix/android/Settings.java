/*
 * Holds process-wide feature flags as static fields with built-in defaults, which
 * determineSettingsFromPropertiesFile overwrites from a string table of native properties. Each
 * flag changes only when its key is present, and then becomes true only for the exact value
 * "true", so absent keys keep the default and any other value turns the flag off. BUILD_VARIANT is
 * derived afterwards from the Verizon and Amazon build flags, and variantToString turns it into a
 * log-friendly name. Code that reads these flags before the method runs sees the defaults.
 */
package com.nordanix.android;

import java.util.Hashtable;

/**
 * This class defines general purpose static settings. These settings are not necessarily boolean only.
 */
public class Settings 
{
	/**
	 * Allowed values of BUILD_VARIANT; each one has a matching name in variantToString.
	 */
	public final static int VARIANT_MARKET	= 0;
	public final static int VARIANT_VERIZON	= 1;
	public final static int VARIANT_AMAZON	= 2;
	
	public final static String MARKET_AMZN	= "amazon";
	public final static String MARKET_GOOG	= "google";
	
	/** Type of build (used for push enabling and other feature flags */
	public static int BUILD_VARIANT = VARIANT_MARKET;
	
	/** Is tapjoy enabled. */
	public static boolean TAPJOY_ENABLED = true;
	
	/** Is the market enabled. */
	public static boolean MARKET_ENABLED = true;
	
	/** Are ads enabled. */
	public static boolean ADS_ENABLED = true;
	
	/** Demo version. */
	public static boolean DEMO_ENABLED = false;
	
	/** Marker flag to indicate if this is a verizon version or not. */
	public static boolean VERIZON_BUILD = false;
	
	/** Marker flag to indicate if this is an Amazon store version or not. */
	public static boolean AMAZON_BUILD = false;
	
	/** Marker flag to indicate if online play is disabled. */
	public static boolean ONLINE_PLAY_DISABLED = false;
	
	/**
	 * Carrier flags; they default to false and are set only from their matching properties keys.
	 */
	public static boolean ATT_BUILD = false;
	public static boolean SPRINT_BUILD = false;
	public static boolean TMOBILE_BUILD = false;
	public static boolean TELUS_BUILD = false;
	
	public static boolean BOKU_ENABLED = false;
	public static boolean BANGO_ENABLED = false;
	public static boolean VERIZON_IAP_ENABLED = false;
	public static boolean VODAFONE_IAP_ENABLED = false;
	
	/**
	 * determineSettingsFromPropertiesFile never assigns these two flags.
	 */
	public static boolean TEST_IAP_ENABLED = false;
	public static boolean TEST_TAPJOY_ENABLED = false;
	
	public static boolean PAYPAL_ENABLED = true;
	public static boolean AMAZON_IAP = true;
	
	public static boolean OPENFEINT = true;
	public static boolean PUSH_ENABLED = true;
	
	public static boolean ADSENSE = false;
	public static boolean ADMARVEL = false;
	public static boolean ADMOB = false;
	
	public static boolean GLOBALNAV_DISABLED = false;
	public static boolean FLURRY_DISABLED = false;
	
	/**
	 * The properties method can only clear this flag, when ONLINE_PLAY_DISABLED is true; it never
	 * sets it back to true.
	 */
	public static boolean NO_SD_BACKUP = true;
	
	/**
	 * Any value outside the three constants is reported with its number, so BUILD_VARIANT 5 gives
	 * "UNKNOWN (5)".
	 */
	public static String variantToString(){
		String variant;
		switch (BUILD_VARIANT){
		case VARIANT_MARKET:
			variant = "VARIANT_MARKET";
			break;
		case VARIANT_AMAZON:
			variant = "VARIANT_AMAZON";
			break;
		case VARIANT_VERIZON:
			variant = "VARIANT_VERIZON";
			break;
		default:
			variant = "UNKNOWN (" + BUILD_VARIANT + ")";
		}
		return variant;
	}
	
	/**
	 * Determines some settings based on the properties file information.
	 */
	public static void determineSettingsFromPropertiesFile()
	{
		// Get any properties file information.
		Hashtable<String, String> propertiesFileInfo = null;
		
		// GameLet's table takes precedence, and GluApplication is asked only when GameLet.instance
		// is null, so a GameLet with a null table ends in the early return.
		if (GameLet.instance != null)
			propertiesFileInfo = GameLet.instance.m_nativeProperties;
		else if (GluApplication.instance != null)
			propertiesFileInfo = GluApplication.instance.m_nativeProperties;
		
		// With no table, every flag, BUILD_VARIANT included, keeps its current value.
		if (propertiesFileInfo == null)
		{
			Debug.logSafe("No context for settings.");
			return;
		}
		
		// Determine the required settings.
		String tapjoy = propertiesFileInfo.get("Glu-Tapjoy-Enabled");
		if (tapjoy != null)
		{
			// equals is case-sensitive, so "TRUE" or "1" yields false and switches off a flag
			// whose default is true.
			TAPJOY_ENABLED = tapjoy.equals("true");
		}
		
		String market = propertiesFileInfo.get("Glu-Market-Enabled");
		if (market != null)
		{
			MARKET_ENABLED = market.equals("true");
		}
		
		String ads = propertiesFileInfo.get("Glu-Ads-Enabled");
		if (ads != null)
		{
			ADS_ENABLED = ads.equals("true");
		}
		
		String demo = propertiesFileInfo.get("Glu-Demo-Enabled");
		if (demo != null)
		{
			DEMO_ENABLED = demo.equals("true");
		}
		
		String verizonBuild = propertiesFileInfo.get("Glu-Verizon-Build");
		if (verizonBuild != null)
		{
			VERIZON_BUILD = verizonBuild.equals("true");
		}
		// The flag is tested rather than the key, so a flag that was already true still sets the
		// variant; nothing here resets BUILD_VARIANT to VARIANT_MARKET.
		if (VERIZON_BUILD){
			BUILD_VARIANT = VARIANT_VERIZON;
		}
		
		String amazonBuild = propertiesFileInfo.get("Glu-Amazon-Build");
		if (amazonBuild != null)
		{
			AMAZON_BUILD = amazonBuild.equals("true");
		}
		// Amazon is checked after Verizon, so with both flags true BUILD_VARIANT ends as
		// VARIANT_AMAZON.
		if (AMAZON_BUILD){
			BUILD_VARIANT = VARIANT_AMAZON;
		}
		
		String onlinePlayDisabled = propertiesFileInfo.get("Glu-Online-Play-Disabled");
		if (onlinePlayDisabled != null)
		{
			ONLINE_PLAY_DISABLED = onlinePlayDisabled.equals("true");
		}
		
		String attBuild = propertiesFileInfo.get("Glu-Att-Build");
		if (attBuild != null)
		{
			ATT_BUILD = attBuild.equals("true");
		}
		
		String sprintBuild = propertiesFileInfo.get("Glu-Sprint-Build");
		if (sprintBuild != null)
		{
			SPRINT_BUILD = sprintBuild.equals("true");
		}
		
		String tmobileBuild = propertiesFileInfo.get("Glu-Tmobile-Build");
		if (tmobileBuild != null)
		{
			TMOBILE_BUILD = tmobileBuild.equals("true");
		}
		
		String telusBuild = propertiesFileInfo.get("Glu-Telus-Build");
		if (telusBuild != null)
		{
			TELUS_BUILD = telusBuild.equals("true");
		}
		
		String bokuEnabled = propertiesFileInfo.get("Glu-Boku-Enabled");
		if (bokuEnabled != null)
		{
			BOKU_ENABLED = bokuEnabled.equals("true");
		}
		
		String bangoEnabled = propertiesFileInfo.get("Glu-Bango-Enabled");
		if (bangoEnabled != null)
		{
			BANGO_ENABLED = bangoEnabled.equals("true");
		}
		
		String verizonIapEnabled = propertiesFileInfo.get("Glu-Verizon-Iap-Enabled");
		if (verizonIapEnabled != null)
		{
			VERIZON_IAP_ENABLED = verizonIapEnabled.equals("true");
		}
		
		String vodafoneIapEnabled = propertiesFileInfo.get("Glu-Vodafone-Iap-Enabled");
		if (vodafoneIapEnabled != null)
		{
			VODAFONE_IAP_ENABLED = vodafoneIapEnabled.equals("true");
		}
		
		String paypalEnabled = propertiesFileInfo.get("Glu-Paypal-Enabled");
		if (paypalEnabled != null)
		{
			PAYPAL_ENABLED = paypalEnabled.equals("true");
		}
		
		// amazon iap
		String amazonIAPEnabled = propertiesFileInfo.get("Glu-Amazon-Iap");
		if (amazonIAPEnabled != null)
		{
			AMAZON_IAP = amazonIAPEnabled.equals("true");
		}
		
		String openfeint = propertiesFileInfo.get("Glu-Openfeint");
		if (openfeint != null)
		{
			OPENFEINT = openfeint.equals("true");
		}
		
		String push = propertiesFileInfo.get("Glu-Push-Enabled");
		if (push != null)
		{
			PUSH_ENABLED = push.equals("true");
		}
		
		String adsense = propertiesFileInfo.get("Glu-Adsense");
		if (adsense != null)
		{
			ADSENSE = adsense.equals("true");
		}
		
		String admarvel = propertiesFileInfo.get("Glu-Admarvel");
		if (admarvel != null)
		{
			ADMARVEL = admarvel.equals("true");
		}
		
		String admob = propertiesFileInfo.get("Glu-Admob");
		if (admob != null)
		{
			ADMOB = admob.equals("true");
		}
		
		String flurryDisabled = propertiesFileInfo.get("Glu-Flurry-Disabled");
		if (flurryDisabled != null)
		{
			FLURRY_DISABLED = flurryDisabled.equals("true");
		}
		
		String globalNavDisabled = propertiesFileInfo.get("Glu-Globalnav-Disabled");
		if(globalNavDisabled != null)
		{
			GLOBALNAV_DISABLED = globalNavDisabled.equals("true");		
		}
		// ONLINE_PLAY_DISABLED was read earlier in this method, so this uses the value just
		// parsed.
		if (ONLINE_PLAY_DISABLED)
			NO_SD_BACKUP = false;
		
		// The raw string is passed through unparsed, and it is null when the key is absent, since
		// Hashtable.get returns null for a missing key.
		IAP.enablePropertiesDecidedVariant(propertiesFileInfo.get("Glu-IAP-Type"));
		
		// Logged last so that the message shows the variant after both build flags have been
		// applied.
		Debug.logSafe("Build variant (for push, other extended features): "+variantToString());
	}
}

/*
 * Keeps a Tapjoy points and featured-ad bridge for the game: one instance, published through the
 * static `instance`, wraps the Tapjoy SDK and answers the game's queries by integer event codes.
 * Point totals come back from the server through the notifier callbacks. They are merged into a
 * tTapjoyData record, and that record is persisted to a CRC-checked save file through GluUtil.
 * Featured-app and banner-ad results are copied into FeaturedAppAd's view. Failed requests arm
 * millisecond countdowns that tick() runs down and then re-issues. initUserData must run before
 * any call that reads m_userData, and onDestroy clears both the record and the static instance.
 */
package com.nordanix.android;

import android.view.View;

import com.tapjoy.TJCVirtualGoods;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAd;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.VGStoreItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class GluTapjoy implements TapjoyNotifier,
									TJCVirtualGoods.TapjoyDownloadListener,
									TapjoyFeaturedAppNotifier,
									TapjoyDisplayAdNotifier
{
	/**
	 * File name shared by the old local save directory and the secure save directory; getDataFile
	 * picks which directory applies.
	 */
	public static final String	TAPJOY_STATUS_FILENAME			= "tapjoy.dat";
	/**
	 * Delay in milliseconds before tick() retries a failed featured-app or banner-ad request.
	 */
	private static final int RETRY_TIMER = 30000;
	/**
	 * Sentinel for the three retry timers meaning no retry is pending; tick() skips any timer
	 * holding this value.
	 */
	private static final int DO_NOT_RETRY = 0x00facade;
	/**
	 * One minute, in milliseconds, before tick() retries a failed point update.
	 */
	private static final int UPDATE_POINTS_RETRY_TIMER = 1000 * 60;
	
	/**
	 * Set by the constructor and cleared by onDestroy; the point-fetch thread passes it to the SDK
	 * as its notifier.
	 */
	public static GluTapjoy instance = null;
	
	/**
	 * Points taken by the latest successful consumeTapjoyPoints call; it is never reset, so the
	 * last value persists.
	 */
	public int m_lastConsumed				= 0;
	public int m_tickCount					= 0;
	public boolean m_gotDataFromServer		= false;
	/**
	 * Null until initUserData runs; getTapjoyPoints, consumeTapjoyPoints, getLastPointTotal and
	 * getUpdatePoints all dereference it.
	 */
	public tTapjoyData m_userData			= null;

	/**
	 * Each retry timer counts down by deltaMS in tick() and fires once it drops to zero or below.
	 */
	private int m_updatePointsRetryTimer	= DO_NOT_RETRY;
	private int m_featuredAppRetryTimer		= DO_NOT_RETRY;
	private int m_bannerAdRetryTimer		= DO_NOT_RETRY;
	/**
	 * Set when the old file could not be copied; from then on getDataFile keeps returning the old
	 * path for this object's lifetime.
	 */
	private boolean m_usingOldTapjoyFile	= false;
	/**
	 * Non-null while a getTapPoints request is running; the worker thread clears it when the SDK
	 * call returns.
	 */
	private Thread m_getTapPointsThread		= null;
	
	// Tapjoy events
	public static final int TAPJOY_EVENT_DEBUG_GIVE_POINTS					= -1;
	/**
	 * Codes below 100 name general operations; each maps to a public method of this class with a
	 * matching name.
	 */
	public static final int TAPJOY_EVENT_OPEN_INTERFACE						= 1;
	public static final int TAPJOY_EVENT_CLOSE_INTERFACE					= 2;
	public static final int TAPJOY_EVENT_GET_TJ_POINTS						= 3;
	public static final int TAPJOY_EVENT_CONSUME_TJ_POINTS					= 4;
	public static final int TAPJOY_EVENT_TICK								= 5;
	public static final int TAPJOY_EVENT_CAN_DISPLAY_INTERFACE				= 6;
	public static final int TAPJOY_EVENT_IS_INTERFACE_OPEN					= 7;
	public static final int TAPJOY_EVENT_GET_LAST_CONSUMED					= 8;
	public static final int TAPJOY_EVENT_HANDLE_RESUME						= 9;
	public static final int TAPJOY_EVENT_SHOW_IAP_INTERFACE					= 10;
	public static final int TAPJOY_EVENT_GET_REMAINING_ITEM_COUNT			= 11;
	public static final int TAPJOY_EVENT_CONSUME_VIRTUAL_GOOD				= 12;
	public static final int TAPJOY_EVENT_ARE_ALL_ITEMS_CLAIMED				= 13;
	public static final int TAPJOY_EVENT_IS_TAPJOY_READY					= 14;
	public static final int TAPJOY_EVENT_GET_LAST_POINT_TOTAL				= 15;
	public static final int TAPJOY_EVENT_SHOW_FEATURED_APP					= 16;
	public static final int TAPJOY_EVENT_IS_FEATURED_APP_READY				= 17;
	public static final int TAPJOY_EVENT_GET_OLD_LOCALLY_STORED_SPENT_POINTS	= 18;
	public static final int TAPJOY_EVENT_CLEAR_OLD_LOCAL_POINT_DATA			= 19;
	public static final int TAPJOY_EVENT_IS_GET_POINTS_FINISHED				= 20;
	public static final int TAPJOY_EVENT_CLEAR_GET_POINTS_DATA				= 21;
	public static final int TAPJOY_EVENT_IS_SPEND_POINTS_FINISHED			= 22;
	public static final int TAPJOY_EVENT_GET_LAST_SPEND_POINTS_AND_CLEAR	= 23;
	public static final int TAPJOY_EVENT_REPORT_PAY_PER_ACTION_COMPLETE		= 24;
	public static final int TAPJOY_EVENT_ACTION_SUBSCRIPTION				= 25;
	/**
	 * Codes 100 and 101 are answered by getFeaturedAppIntAttribute.
	 */
	public static final int TAPJOY_EVENT_GET_FEATURED_AMOUNT				= 100;
	public static final int TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY			= 101;
	/**
	 * Codes 200 to 207 are answered by getFeaturedAppStringAttribute.
	 */
	public static final int TAPJOY_EVENT_GET_FEATURED_COST					= 200;
	public static final int TAPJOY_EVENT_GET_FEATURED_STORE_ID				= 201;
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_NAME				= 202;
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION		= 203;
	public static final int TAPJOY_EVENT_GET_FEATURED_ICON_URL				= 204;
	public static final int TAPJOY_EVENT_GET_FEATURED_TARGET_URL			= 205;
	public static final int TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL		= 206;
	public static final int TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME			= 207;
	
	// -----------------------------------------------------
	// Persisted Tapjoy user data
	// -----------------------------------------------------
	public static class tTapjoyData
	{
		public int m_totalPointsHandled		= 0;
		public int m_remainingPointsToAward		= 0;
		/**
		 * Bytes reserved for the device-bound identifier stored in the save header.
		 */
		public static final int UDID_LENGTH	= 32;
		public byte[] m_udid					= new byte[UDID_LENGTH];
		/**
		 * Padding sized so that the fixed header is 256 bytes: 4 + 4 + 32 + (256 - 8 - 32 = 216) =
		 * 256.
		 */
		public byte[] m_reserved				= new byte[256-8-UDID_LENGTH];
		public TapjoyItemList m_allItemsList	= new TapjoyItemList();
		public TapjoyItemList m_usedItemsList	= new TapjoyItemList();

		/**
		 * Byte size of the fixed header that write() emits before the two item lists.
		 */
		public static final int TAPJOY_DATA_SIZE = 256;
		
		/**
		 * Derives a per-device byte array from the device ID, so that a save file copied from
		 * another device fails doesUDIDMatch. IDs longer than 32 chars are truncated, and shorter
		 * ones leave zero bytes.
		 */
		private byte[] getAdjustedUDID()
		{
			byte[] ret = new byte[m_udid.length];
			GluUtil.zero(ret);
			char[] udid = GameLet.instance.m_deviceID.toCharArray();
			for (int i = 0; i < udid.length && i < ret.length; i++)
			{
				// Offsets character i by 2i+1 and keeps only the low byte. For example, 'A' (65)
				// at index 2 becomes 70.
				ret[i] = (byte)((udid[i]) + (i+1 + i));
			}
			
			return ret;
		}
		
		public void setUDID()
		{
			m_udid = this.getAdjustedUDID();
		}
		
		/**
		 * Recomputes the expected bytes from the current device ID and compares them position by
		 * position.
		 */
		public boolean doesUDIDMatch()
		{
			byte[] expected = getAdjustedUDID();
			for (int i = 0; i < expected.length && i < m_udid.length; i++)
			{
				if (m_udid[i] != expected[i])
				{
					return false;
				}
			}
			
			return true;
		}
		
		public tTapjoyData() { setDefault(); }
		
		/**
		 * Unlike the constructor path, this also empties both item lists; setDefault regenerates
		 * the UDID for the current device.
		 */
		public void reset()
		{
			setDefault();
			m_allItemsList.reset();
			m_usedItemsList.reset();
		}
		
		private void setDefault()
		{
			m_totalPointsHandled			= 0;
			m_remainingPointsToAward		= 0;
			GluUtil.zero(m_reserved);
			setUDID();
		}
		
		/**
		 * Order must match read(): two ints, the UDID, the padding, then the total list and the
		 * used list, each ending with its terminator.
		 */
		public void write(FileOutputStream fos) throws Exception
		{
			GluUtil.writeInt(fos, m_totalPointsHandled);
			GluUtil.writeInt(fos, m_remainingPointsToAward);
			GluUtil.writeByteArray(fos, m_udid);
			GluUtil.writeByteArray(fos, m_reserved);
			m_allItemsList.write(fos);
			m_usedItemsList.write(fos);
		}
		
		/**
		 * Returns true only when every field parsed and the UDID matches this device. Fields are
		 * still overwritten on a mismatch, so callers must reset() on false.
		 */
		public boolean read(FileInputStream fis)
		{
			boolean success = false;
			try
			{
				m_totalPointsHandled			= GluUtil.readInt(fis);
				m_remainingPointsToAward		= GluUtil.readInt(fis);
				GluUtil.readByteArray(fis, m_udid);
				GluUtil.readByteArray(fis, m_reserved);
				// A UDID mismatch fails the load, but the item lists below are still read so the
				// stream is fully consumed.
				if (doesUDIDMatch())
				{
					success = true;
				}
				// Lists are appended to, not replaced, so reading into a non-empty record adds
				// duplicate entries.
				m_allItemsList.read(fis);
				m_usedItemsList.read(fis);
			}
			catch(Exception e)
			{
				success = false;
			}
			
			return success;
		}
		
		// -------------------------------------------
		// Virtual Goods
		// -------------------------------------------
		public int getRemainingCount(String itemID)
		{
			// Remaining is granted minus used; an item missing from either list counts as zero in
			// it. For example, 5 granted and 2 used gives 3.
			return m_allItemsList.getItemCount(itemID) - m_usedItemsList.getItemCount(itemID);
		}
		
		/**
		 * Fails without changing anything when fewer than count remain. Otherwise it raises the
		 * stored used count, so remaining drops by count.
		 */
		public boolean consumeItem(String itemID, int count)
		{
			boolean result = true;
			int remaining = getRemainingCount(itemID);
			if (remaining < count)
			{
				Debug.log("Could not consume "+itemID+"    remaining="+remaining+"   count="+count);
				result = false;
			}
			else
			{
				// Stores the new absolute used total. For example, 2 already used plus a count of
				// 3 writes 3 + 2 = 5.
				m_usedItemsList.addOrModify(itemID, m_usedItemsList.getItemCount(itemID) + count);
			}
			
			return result;
		}
		
		public void addOrModifyTotal(String itemID, int count)
		{
			m_allItemsList.addOrModify(itemID,  count);
		}
		
		/**
		 * Reports true for an empty total list, and false as soon as any granted item has a
		 * nonzero remaining count.
		 */
		public boolean areAllItemsClaimed()
		{
			boolean retAllClaimed = true;
			
			for (int i = 0; i < m_allItemsList.m_itemList.size(); i++)
			{
				if (getRemainingCount(m_allItemsList.m_itemList.elementAt(i).itemId) != 0)
				{
					retAllClaimed = false;
					break;
				}
			}
			
			return retAllClaimed;
		}
	}
	
	/**
	 * One persisted item entry: an ID, a count and 32 reserved bytes that are written and read
	 * back unchanged.
	 */
	public static class TapjoyItem
	{
		public String itemId		= null;
		public int itemCount		= 0;
		public byte[] reserved		= new byte[32];
		public TapjoyItem(String id, int count)
		{
			itemId = id;
			itemCount = count;
			GluUtil.zero(reserved);
		}
	}
	
	/**
	 * Linear-scan list keyed by item ID; addOrModify keeps each ID at most once.
	 */
	public static class TapjoyItemList
	{
		public Vector<TapjoyItem> m_itemList;
		
		public TapjoyItemList() { m_itemList = new Vector<TapjoyItem>(); }
		
		/**
		 * Replaces the count rather than adding to it, and appends a new entry when the ID is not
		 * present yet.
		 */
		public void addOrModify(String itemId, int itemCount)
		{
			// see if we already have it
			for (int i = 0; i < m_itemList.size(); i++)
			{
				if (m_itemList.elementAt(i).itemId.equals(itemId))
				{
					m_itemList.elementAt(i).itemCount = itemCount;
					return;
				}
			}
			
			// add it to our list
			TapjoyItem tji	= new TapjoyItem(itemId, itemCount);
			m_itemList.addElement(tji);
		}
		
		public void reset()
		{
			m_itemList.removeAllElements();
		}
		
		/**
		 * Stops at an empty ID (the terminator written by write) or when no more bytes are
		 * available. Each entry is its ID, an int count and 32 reserved bytes.
		 */
		public void read(FileInputStream fis) throws Exception
		{
			while (fis.available() > 0)
			{
				String itemId	= GluUtil.readStringASCII(fis);
				// An empty ID ends this list, leaving the stream positioned at the start of the
				// following list.
				if (itemId.equals(""))
				{
					break;
				}
				int itemCount	= GluUtil.readInt(fis);
				TapjoyItem tji	= new TapjoyItem(itemId, itemCount);
				GluUtil.readByteArray(fis, tji.reserved);
				m_itemList.addElement(tji);
			}
		}
		
		/**
		 * Entries are written in list order; read() restores them in that same order.
		 */
		public void write(FileOutputStream fos) throws Exception
		{
			for (int i = 0; i < m_itemList.size(); i++)
			{
				GluUtil.writeStringASCII(fos, m_itemList.elementAt(i).itemId);
				GluUtil.writeInt(fos, m_itemList.elementAt(i).itemCount);
				GluUtil.writeByteArray(fos, m_itemList.elementAt(i).reserved);					
			}
			
			// a zero (an empty item ID) indicates the end, so the next list is read apart
			fos.write(0);
		}
		
		/**
		 * Returns the count of the first entry whose ID matches, or 0 when none does.
		 */
		public int getItemCount(String itemId)
		{
			for (int i = 0; i < m_itemList.size(); i++)
			{
				if (m_itemList.elementAt(i).itemId.equals(itemId))
				{
					return m_itemList.elementAt(i).itemCount;
				}
			}
			
			return 0;
		}
	}
	
	/**
	 * Publishes itself as the static instance before touching the SDK, and calls no other Tapjoy
	 * setup when Settings.TAPJOY_ENABLED is false.
	 */
	public GluTapjoy()
	{
		instance = this;

		if (Settings.TAPJOY_ENABLED)
		{
			TapjoyLog.enableLogging(true);
			
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance);
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).setUserDefinedColor(0);
		}
	}
	
	/**
	 * Does nothing unless both instances exist; afterwards isInit() reports false and a new
	 * GluTapjoy must be constructed.
	 */
	public static void onDestroy()
	{
		if (instance != null && GameLet.instance != null)
		{
			if (Settings.TAPJOY_ENABLED)
			{
				TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).finalize();
			}
			instance.m_userData	= null;
			instance			= null;
		}
	}
	
	// -----------------------------------------------
	// Copy old save file tapjoy.dat from local save
	// directory to new secure save directory. If the
	// copy fails, keep using the old file.
	// -----------------------------------------------
	private void copyDataFileToNewLocation()
	{
		// Without an old file there is nothing to migrate, and m_usingOldTapjoyFile stays false.
		File oldF = getOldDataFile();
		if (!oldF.exists()) { return; }
		File trueF = getDataFile();
		File tmpFile = GluUtil.getTmpSecureFile();
		// The old file is copied into the temporary secure file, which saveSecureFile is then
		// given along with the new path, the same pattern saveData uses.
		if (GluUtil.copyFile(oldF, tmpFile, 4))
		{
			GluUtil.saveSecureFile(trueF);
			Debug.log("Copied old Tapjoy file to new location.");
			oldF.delete();
		}
		else
		{
			Debug.log("Error: Could not copy old Tapjoy file for some reason.");
			// Leaves the old file in place and points all later reads and writes at it.
			m_usingOldTapjoyFile = true;
		}
	}
	
	private File getOldDataFile()
	{
		return new File(GluUtil.getLocalSaveDirectory()+TAPJOY_STATUS_FILENAME);
	}
	
	private File getDataFile()
	{
		// Returns the path for the directory chosen during migration, so copyDataFileToNewLocation
		// must run first.
		return m_usingOldTapjoyFile ? getOldDataFile() : new File(GluUtil.getSecureSaveDirectory()+TAPJOY_STATUS_FILENAME);
	}
	
	/**
	 * Migrates, reads and verifies the save file. Whenever the read did not succeed (missing file,
	 * exception or UDID mismatch), it writes a fresh default record.
	 */
	private void loadData()
	{
		// Must precede getDataFile, since a failed copy changes which path is returned.
		copyDataFileToNewLocation();
		boolean success = false;
		try
		{
			File tjFile = getDataFile();
			if (tjFile.exists())
			{
				Debug.log("Reading Tapjoy save file.");
				FileInputStream fis = GluUtil.getFISCrc32(tjFile);
				success = m_userData.read(fis);
				fis.close();
				
				// SECURITY CHECK: Verify tapjoy file integrity and wipe out if invalid
				if (!GluUtil.verifySecureFile(tjFile))
				{
					Debug.log("File "+tjFile.getAbsolutePath()+" integrity failed.");
					// Deletes the file and clears the in-memory record; the points read above are
					// discarded.
					tjFile.delete();
					m_userData.reset();
				}
			}
			else
			{
				Debug.log("Tapjoy data file not present.");
			}
		}
		catch(Exception ex)
		{
			Debug.log("GluTapjoy.loadData() failed.", ex);
		}

		// Create a new local file if we couldn't load it
		if (!success)
		{
			// Also covers a missing file, so first launch creates the save file with zeroed
			// totals.
			m_userData.reset();
			saveData();
		}
	}

	/**
	 * Serialises m_userData to the temporary secure file, then commits it to the data path;
	 * failures are only logged.
	 */
	private void saveData()
	{
		try
		{
			Debug.log("Writing Tapjoy save file.");
			File tmp = GluUtil.getTmpSecureFile();
			File dataFile = getDataFile();
		
			// The stream is not closed if write throws, and the exception goes to the catch below.
			FileOutputStream fos = new FileOutputStream(tmp);
			m_userData.write(fos);
			fos.close();
			GluUtil.saveSecureFile(dataFile);
		}
		catch (Exception ex)
		{
			Debug.log("GluTapjoy.saveData() failed.", ex);
		}
	}
	
	/**
	 * Starts at most one background getTapPoints request; a second call while one is running only
	 * logs.
	 */
	private void updateDataFromServer()
	{
		Debug.log("Getting TJ data from server...");
		// If we don't have a thread running to setup this operation
		// then start it. Otherwise just ignore it because it's already
		// been done.
		if (m_getTapPointsThread == null)
		{
			m_getTapPointsThread = new Thread()
			{
				@Override
				public void run()
				{
					TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getTapPoints(GluTapjoy.instance);
					// Cleared after the SDK call returns, letting a later resume or retry start a
					// new request.
					m_getTapPointsThread = null;
				}
			};
			m_getTapPointsThread.start();
		}
		else
		{
			Debug.log("Attempted to update TJ data from server while it's already being done...");
		}
	}
	
	private void updateVGDataFromServer()
	{
	}
	
	private void populateUpdatedVGData()
	{
	}
	
	// -----------------------------------------------
	// Initialize user data
	// -----------------------------------------------
	
	public void initUserData()
	{
		// Only the first call, or the first after onDestroy, loads the file and asks the server;
		// later calls do nothing.
		if (m_userData == null)
		{
			m_userData = new tTapjoyData();
			loadData();
			updateDataFromServer();
		}
	}
	
	// -----------------------------------------------
	// Request a new banner ad
	// -----------------------------------------------
	public void requestNewBannerAd()
	{
		TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getDisplayAd(GameLet.instance, this);
	}
	
	public void displayInterface()
	{
		if (Settings.TAPJOY_ENABLED)
		{
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).showOffers(GameLet.instance);
		}
	}
	
	public void closeInterface()
	{
	}
	
	/**
	 * Reads m_userData directly, so initUserData must have run.
	 */
	public int getTapjoyPoints()
	{
		return m_userData.m_remainingPointsToAward;
	}
	
	/**
	 * Refuses when disabled or when points exceed the balance. On success it deducts, records
	 * m_lastConsumed and saves at once.
	 */
	public boolean consumeTapjoyPoints(int points)
	{
		boolean result = false;
		if (Settings.TAPJOY_ENABLED && (points <= m_userData.m_remainingPointsToAward))
		{
			m_userData.m_remainingPointsToAward -= points;
			m_lastConsumed = points;
			saveData();
			result = true;
		}
		
		return result;
	}
	
	public void tick(int deltaMS)
	{
		if (Settings.TAPJOY_ENABLED)
		{
			// The counter only runs while Tapjoy is enabled, so the setup below happens on the
			// fifth enabled tick and only once.
			m_tickCount++;
			
			// After a few ticks, request the featured app and banner ad
			// and trigger initialization of the user data.
			if (m_tickCount == 5)
			{
				// Both requests run before user data is set up, through the GameLet handler.
				internalShowFeaturedApp();
				requestNewBannerAd();
				GameLet.instance.handlerInitTapjoyUserData();
			}
			
			// Handle retry attempt for featured app
			if (m_featuredAppRetryTimer != DO_NOT_RETRY)
			{
				// For example, with deltaMS of 30, a 30000 ms timer fires after 1000 ticks.
				m_featuredAppRetryTimer -= deltaMS;
				if (m_featuredAppRetryTimer <= 0)
				{
					// The timer is reset before the request is made, so the failure callback can
					// arm it again.
					m_featuredAppRetryTimer = DO_NOT_RETRY;
					internalShowFeaturedApp();
				}
			}
			// Handle retry attempt for banner ad
			if (m_bannerAdRetryTimer != DO_NOT_RETRY)
			{
				m_bannerAdRetryTimer -= deltaMS;
				if (m_bannerAdRetryTimer <= 0)
				{
					m_bannerAdRetryTimer = DO_NOT_RETRY;
					requestNewBannerAd();
				}
			}
			// Handle retry attempt for updating points
			if (m_updatePointsRetryTimer != DO_NOT_RETRY)
			{
				m_updatePointsRetryTimer -= deltaMS;
				if (m_updatePointsRetryTimer <= 0)
				{
					m_updatePointsRetryTimer = DO_NOT_RETRY;
					updateDataFromServer();
				}
			}
		}
	}
	
	/**
	 * True only when Tapjoy is enabled and a GluView exists.
	 */
	public boolean canDisplayInterface()
	{
		return (Settings.TAPJOY_ENABLED && GluView.instance != null);
	}
	
	public boolean isInterfaceOpen()
	{
		return false;
	}
	
	public int getLastConsumed()
	{
		return m_lastConsumed;
	}
	
	public void handleResume(boolean virtualGoodsEnabled)
	{
		if (Settings.TAPJOY_ENABLED)
		{
			updateDataFromServer();
		}
	}
	
	public void showIAPInterface()
	{
		if (Settings.TAPJOY_ENABLED)
		{
		}
	}
	
	public int getRemainingItemCount(String itemID)
	{
		int result = 0;
		return result;
	}
	
	public boolean consumeVirtualGood(String itemID, int count)
	{
		boolean result = false;
		
		return result;
	}
	
	public boolean areAllItemsClaimed()
	{
		// Always reports all items as claimed.
		return true;
	}
	
	/**
	 * Reports readiness once user data has been created by initUserData while Tapjoy is enabled.
	 */
	public boolean isInit()
	{
		return (Settings.TAPJOY_ENABLED && (m_userData != null));
	}
	
	/**
	 * Returns the last server point total folded into the record, not the spendable balance.
	 */
	public int getLastPointTotal()
	{
		return m_userData.m_totalPointsHandled;
	}
	

	// -----------------------------------------------
	// Featured apps
	// -----------------------------------------------
	
	public void showFeaturedApp()
	{
		// Unused; see internalShowFeaturedApp().
	}
	
	public boolean isFeaturedAppReady()
	{
		// Dereferences FeaturedAppAd.instance without a null check.
		return FeaturedAppAd.instance.m_view.isFeaturedAdValid();
	}
	
	/**
	 * Returns 0 and logs for any code other than 100 and 101.
	 */
	public int getFeaturedAppIntAttribute(int event)
	{
		int retVal = 0;
		switch(event)
		{
			case TAPJOY_EVENT_GET_FEATURED_AMOUNT:
				retVal = FeaturedAppAd.instance.m_view.getAmount();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY:
				retVal = FeaturedAppAd.instance.m_view.getAdIterations();
				break;
				
			default:
				Debug.log("Invalid featured app event: "+event);
				break;
		}
		
		return retVal;
	}

	/**
	 * Returns null and logs for any code outside 200 to 207.
	 */
	public String getFeaturedAppStringAttribute(int event)
	{
		String retVal = null;
		switch(event)
		{
			case TAPJOY_EVENT_GET_FEATURED_COST:
				retVal = FeaturedAppAd.instance.m_view.getCost();
				break;
						
			case TAPJOY_EVENT_GET_FEATURED_STORE_ID:
				retVal = FeaturedAppAd.instance.m_view.getStoreId();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_APP_NAME:
				retVal = FeaturedAppAd.instance.m_view.getAppName();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION:
				retVal = FeaturedAppAd.instance.m_view.getAppDescription();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_ICON_URL:
				retVal = FeaturedAppAd.instance.m_view.getIcon();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_TARGET_URL:
				retVal = FeaturedAppAd.instance.m_view.getTargetURL();
				break;
				
			case TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL:
				retVal = FeaturedAppAd.instance.m_view.getFullScreenAdURL();
				break;

			// Reading the currency name has a side effect, so callers trigger a rotation each time
			// they ask for it.
			case TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME:
				// Queue the next featured ad rotation.
				FeaturedAppAd.instance.queueFeaturedAdRotation();
				retVal = FeaturedAppAd.instance.m_view.getCurrencyName();
				break;
			
			default:
				Debug.log("Invalid featured app event: "+event);
				break;
		}
		
		return retVal;
	}
	
	/**
	 * The in-progress flag keeps overlapping featured-app requests from being sent; both response
	 * callbacks clear it.
	 */
	public void internalShowFeaturedApp()
	{
		if (Settings.TAPJOY_ENABLED)
		{
			if (!m_featuredAdGetInProgress)
			{
				m_featuredAdGetInProgress = true;
				TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getFeaturedApp(GameLet.instance, this);
			}
		}
	}

	public void debugGivePoints(int amount)
	{
		if (Settings.TAPJOY_ENABLED)
		{
		}
	}

	/**
	 * Counts featured-app failures for this object's lifetime; it is never reset on success.
	 */
	private int retryCount = 0;
	private boolean m_featuredAdGetInProgress = false;
	
	// -----------------------------------------------
	// TapjoyNotifier implementation
	// -----------------------------------------------
	
	@Override
	public void onDownLoad(VGStoreItem downloadItem)
	{
		
	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		// A callback arriving after GameLet.instance is gone is ignored and arms no retry.
		if (GameLet.instance != null)
		{
			Debug.log("getUpdatePointsFailed " + error);
			// Retry from tick() once the timer runs out
			m_updatePointsRetryTimer = UPDATE_POINTS_RETRY_TIMER;
		}
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		if (GameLet.instance != null)
		{
			Debug.log("getUpdatePoints got currency="+currencyName+" points="+pointTotal);
			// Credits only the growth since the last handled total. For example, 100 handled and a
			// server report of 150 adds 50, and a lower report subtracts.
			m_userData.m_remainingPointsToAward += (pointTotal - m_userData.m_totalPointsHandled);
			m_userData.m_totalPointsHandled = pointTotal;
			saveData();
			
			// set name of our currency for various messages
			if (FeaturedAppAd.instance != null)
			{
				FeaturedAppAd.instance.m_view.setCurrencyName(currencyName);
			}
		}
	}

	// -----------------------------------------------
	// Featured App
	// -----------------------------------------------
	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
	{
		// Cleared first so a new request may be made even if FeaturedAppAd is absent below.
		m_featuredAdGetInProgress = false;
		Debug.log("Get featured app success.");
		Debug.log("cost="+featuredAppObject.cost);
		Debug.log("storeID="+featuredAppObject.storeID);
		Debug.log("name="+featuredAppObject.name);
		Debug.log("description="+featuredAppObject.description);
		Debug.log("amount="+featuredAppObject.amount);
		Debug.log("iconURL="+featuredAppObject.iconURL);
		Debug.log("redirectURL="+featuredAppObject.redirectURL);
		Debug.log("maxTimesToDisplayThisApp=" + featuredAppObject.maxTimesToDisplayThisApp);
		Debug.log("fullScreenAdURL="+featuredAppObject.fullScreenAdURL);
		
		// Copy the featured app data into the view.
		if (FeaturedAppAd.instance != null)
		{
			FeaturedAppAd.instance.m_view.setCost(featuredAppObject.cost);
			FeaturedAppAd.instance.m_view.setStoreId(featuredAppObject.storeID);
			FeaturedAppAd.instance.m_view.setAppName(featuredAppObject.name);
			FeaturedAppAd.instance.m_view.setAppDescription(featuredAppObject.description);
			FeaturedAppAd.instance.m_view.setAmount(featuredAppObject.amount);
			FeaturedAppAd.instance.m_view.setIcon(featuredAppObject.iconURL);
			FeaturedAppAd.instance.m_view.setTargetURL(featuredAppObject.redirectURL);	
			int fullScreenAdIterations = featuredAppObject.maxTimesToDisplayThisApp;
			// A zero display limit from the server is replaced with 5.
			FeaturedAppAd.instance.m_view.setAdIterations((fullScreenAdIterations == 0) ?
					5 : fullScreenAdIterations);
			FeaturedAppAd.instance.m_view.setFullScreenAdURL(featuredAppObject.fullScreenAdURL);
		}
	}
	
	@Override
	public void getFeaturedAppResponseFailed(String error)
	{
		m_featuredAdGetInProgress = false;
		Debug.log("getFeaturedAppResponseFailed("+error+")");
		// On the tenth failure no timer is armed, so retries through tick() stop there.
		retryCount++;
		if (retryCount != 10)
		{
			// Retry from tick() once the timer runs out
			m_featuredAppRetryTimer = RETRY_TIMER;
		}
		
		if (retryCount == 5)
		{
		}
	}

	/**
	 * Writes the same view fields that getFeaturedAppResponse fills, replacing whatever the server
	 * sent.
	 */
	public void setupFakeFeaturedApp()
	{
		// Fills the view with fake featured app data.
		FeaturedAppAd.instance.m_view.setCost("0.00");
		FeaturedAppAd.instance.m_view.setStoreId("S25C1FAKE6NV");
		FeaturedAppAd.instance.m_view.setAppName("pwnz0r lolcat");
		FeaturedAppAd.instance.m_view.setAppDescription("Watch lolcats in harrowing situations, for free!");
		FeaturedAppAd.instance.m_view.setAmount(55);
		FeaturedAppAd.instance.m_view.setIcon("http://images.example/lolcat.png");
		FeaturedAppAd.instance.m_view.setTargetURL("http://www.slashdot.org");
		FeaturedAppAd.instance.m_view.setAdIterations(2);
		FeaturedAppAd.instance.m_view.setFullScreenAdURL("http://news.google.com");
	}

	// -----------------------------------------------
	// Display Ad
	// -----------------------------------------------
	@Override
	public void getDisplayAdResponse(View adView)
	{
		Debug.log("getDisplayAdResponse()");
		// The passed view is not used; the image and click URL are read from TapjoyDisplayAd's
		// static fields.
		FeaturedAppAd.instance.m_view.setBannerAd(TapjoyDisplayAd.bitmapImage, TapjoyDisplayAd.adClickURL);
	}

	@Override
	public void getDisplayAdResponseFailed(String error)
	{
		Debug.log("getDisplayAdResponseFailed("+error+")");
		// Arms a banner retry that tick() sends after 30000 ms.
		m_bannerAdRetryTimer = RETRY_TIMER;
	}

	/**
	 * Reports the action to the SDK and returns 1 whatever the outcome.
	 */
	public int sendSubscribeComplete(String actionID)
	{
		TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).actionComplete(actionID);
		return 1;
	}
	
}

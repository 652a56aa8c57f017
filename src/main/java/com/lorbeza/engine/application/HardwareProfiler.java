/*
 * Gathers facts about the device: identifiers, memory, storage, CPU speed, OS build, network type
 * and advertising settings. Most methods read one platform value on each call. The advertising
 * lookup holds state: the constructor starts a single background task, and isAdTrackingEnabled and
 * getAdvertisingId wait on its result and cache it in a shared field. That field starts as an
 * empty AdInformations, so a failed lookup leaves id null and tracking false.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

public class HardwareProfiler {
	private AdInformations m_advertising;
	private AsyncTask<Void,Void,AdInformations> m_advertisingGetter;
	
	private static final int NETWORK_ID_MOBILE = 0;
	private static final int NETWORK_ID_WIFI = 1;

	public HardwareProfiler() {
		Application.trace("Initializing HardwareProfiler");
		m_advertising = new AdInformations();
		// getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup is done
		// off it.
		m_advertisingGetter = new AsyncTask<Void,Void,AdInformations>(){

			@Override
			protected AdInformations doInBackground(Void... params) {
				AdInformations adInfos = new AdInformations();
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityManager.getActivity());
					adInfos.id = adInfo.getId();
					adInfos.adTracking = !adInfo.isLimitAdTrackingEnabled();
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
				return adInfos;
				
			}

			@Override
			protected void onPostExecute(AdInformations adInfos) {
				m_advertising = adInfos;
			}

		};
		// An AsyncTask can execute only once, so this one task serves every later call.
		m_advertisingGetter.execute();
	}
	
	public final String getDeviceId() {
		return Settings.Secure.getString(ActivityManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public final long getTotalRAMBytes() {		
		android.app.ActivityManager actManager = (android.app.ActivityManager) ActivityManager.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		
		android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		
		return memInfo.totalMem;
	}

	public String getCPUFrequency() {
		File[] cpuFiles = getCPUs();
		String maxFrequencyStr = "0";
		int maxFrequency = 0;
		for(int i = 0; i < cpuFiles.length; ++i) {
			// cpuinfo_max_freq holds the core's highest frequency in kHz, as the Linux cpufreq
			// interface defines it.
			String pathMaxFreq = cpuFiles[i].getAbsolutePath() + "/cpufreq/cpuinfo_max_freq";
			String frequencyStr = cmdCat(pathMaxFreq).replaceAll("\\s+", "").replaceAll("(\\r|\\n)","");
			int frequency = 0;
			if(!frequencyStr.isEmpty()) {
				frequency = Integer.parseInt(frequencyStr);
			}
			if(frequency > maxFrequency) {
				maxFrequency = frequency;
				maxFrequencyStr = frequencyStr;
			}
		}
		// Dividing kHz by 1,000,000 gives GHz: a top value of 2016000 yields 2.016 and the string
		// "2.016". With no readable core, maxFrequencyStr stays "0" and the result is "0.0".
		double freq = Double.parseDouble(maxFrequencyStr)/1000000;
		return String.valueOf(freq);
	}

	private final File[] getCPUs() {
		File dir = new File("/sys/devices/system/cpu/");

		class CpuFilter implements FileFilter
		{
			@Override
			public boolean accept(File pathname) {
				// Matches per-core directories such as cpu0 or cpu12, but not siblings such as
				// cpufreq or cpuidle.
				return Pattern.matches("cpu[0-9]+",pathname.getName());
			}
		}

		return dir.listFiles(new CpuFilter());
	}

	private final String cmdCat(String path) {
		String[] command = {"cat", path};
		StringBuilder cmdReturn = new StringBuilder();
		try {
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			Process process = processBuilder.start();
			InputStream inputStream = process.getInputStream();
			while (true)
			{
				int c = inputStream.read();
				if (c == -1)
					break;
				// Each byte becomes one char, which is enough for the ASCII digits read here.
				cmdReturn.append((char)c);
			}
			// Releases the process's streams.
			process.destroy();
		} catch(Exception e) {
			e.printStackTrace();
			return "error";
		}
		return cmdReturn.toString();
	}

	/**
	 * Total and free sizes, in bytes, are those of the filesystem that holds the app's cache
	 * directory.
	 */
	public final long getTotalStorageSizeBytes() {
		return ActivityManager.getActivity().getCacheDir().getTotalSpace();
	}
	
	public final long getAvailableStorageSizeBytes() {
		return ActivityManager.getActivity().getCacheDir().getFreeSpace(); 
	}
	
	public final boolean isAdTrackingEnabled() {
		try {
			// get() waits for the background lookup to finish if it has not yet, blocking the
			// calling thread; on an exception the last stored value is kept.
			m_advertising = m_advertisingGetter.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_advertising.adTracking;
	}
	
	public final String createUUID() {
		return UUID.randomUUID().toString();
	}
	
	public final String getAdvertisingId() {		
		try {
			m_advertising = m_advertisingGetter.get();
		} catch (Exception e) {
			// Keep the previous value on failure
		}	
		return m_advertising.id;
	}
	
	public final String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	public final int getVersionCode() {
		// This is the platform API level, for example 28, not the app's version.
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public final String getVersionTag() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public final String getBrandName() {
		return android.os.Build.BRAND;
	}
	
	public final String getModelName() {
		return android.os.Build.MODEL;
	}

	public final String[] getSupportedABIs() {
		return android.os.Build.SUPPORTED_ABIS;
	}
	
	// Return "WIFI", "MOBILE" or "NONE"
	public final String getNetworkType()
	{
		ConnectivityManager  conMan = (ConnectivityManager)ActivityManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (conMan != null)
		{
			// Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is
			// "WIFI".
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
			{
				return "WIFI";
			}
			else if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
			{
				return "MOBILE";
			}	
		}
		
		return "NONE";
	}
}

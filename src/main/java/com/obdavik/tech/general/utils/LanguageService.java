/*
 * Process-wide singleton that resolves image and raw audio resource ids by name, first trying the
 * name plus a per-language suffix. The current flag is stored and returned as is.
 * getLanguageSuffix returns an empty string, so lookups resolve the plain names.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Context;

public class LanguageService {
	private Context m_context;
	private ApplicationUtils m_applicationController;
	private Integer m_currentFlag;
	private Integer[] m_flagIcons;
	private static LanguageService m_instance = null;

	private LanguageService(Activity activity, Integer[] flagIcons) {
		super();
		m_currentFlag = getAppDefaultLanguage();
		m_context = activity.getApplicationContext();
		m_flagIcons = flagIcons;
		m_applicationController = ApplicationUtils.instance(activity);
		
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 * It keeps the application context, not the activity.
	 */
	public static LanguageService instance(Activity activity, Integer[] flags) {
		if (m_instance == null) {
			m_instance = new LanguageService(activity, flags);
		}
		return m_instance;
	}

	// use if you have arrays of language flags
	private Integer getFlagIndex(Integer flag) {
		return 0;
	}

	private Integer getAppDefaultLanguage() {
		//if flag index is very important: (flag index represents language ordinal)
		return 0;
	}
	
	private Integer getDeviceDefaultLanguage(){
		//if flag index is very important: (flag index represents language ordinal)
		return 0;
	}
	
	public Integer getCurrentLanguageFlagIcon() {
		return m_currentFlag;
	}

	/**
	 * getIdentifier gives 0 for a missing name, which triggers the fallback to the unsuffixed
	 * image.
	 */
	public Integer image(String imageName) {
		// use if no different image properties between languages
		String flagSuffix = getLanguageSuffix(m_currentFlag);
		Integer id = ImageService.getImageThumbId(m_context, imageName + flagSuffix);
		if (id != 0) {
			return id;
		}
		return ImageService.getImageThumbId(m_context, imageName);
	}

	public static Integer audio(Context context, String sound) {
		return context.getResources().getIdentifier(sound, "raw", context.getPackageName());
	}
	
	/**
	 * Unlike image, there is no fallback to the unsuffixed name; a missing sound yields 0.
	 */
	public Integer audio(String sound) {
		String flagSuffix = getLanguageSuffix(m_currentFlag);
		Integer id = audio(m_context,sound + flagSuffix);

		if (id != 0) {
			return id;
		}
		return 0;
	}
	
	/**
	 * Ids come back in the order of sounds, with 0 for any sound not found.
	 */
	public Integer[] audio(String[] sounds) {
		Integer[] ids = new Integer[sounds.length];
		for(int i=0;i<sounds.length;i++){
			ids[i] = audio(sounds[i]);
		}
		return ids;
	}

	// return an array of languagesd flags
	public Integer [] getFlags() {
		// Returns a copy, so callers cannot reorder the stored array.
		return m_flagIcons.clone();
	}

	public int getCurrentflagIndex() {
		return getFlagIndex(m_currentFlag);
	}

	public void setCurrentflag(Integer currentflag) {
		this.m_currentFlag = currentflag;
	}

	public String getLanguageSuffix(Integer flag) {
			return new String("");
		
	}
	
	public void changeToNextLanguage(){
		
	}
	public boolean isEnglish(){
			return true;
		
	}
	
	public boolean isUsaEnglish(){
		return true;
	
}
	
	
}

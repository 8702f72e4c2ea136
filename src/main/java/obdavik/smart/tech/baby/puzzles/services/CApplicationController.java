/*
 * Keeps the puzzle game's progress, settings and ad or promotion counters in one private
 * SharedPreferences file, and answers gating questions from them. Callers get the object through
 * instance(), which builds it once with the first Activity and then returns the same object, so
 * every caller shares that Activity as context. Each getter reads one key built by a private key
 * helper from a section type, level, question index or fixed name. Each setter opens an editor,
 * writes that key and commits synchronously. finishQuestion also steps the ad countdown and the
 * played-question counter, and the ad, icon and pop-up checks later read those values.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;

import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;

import java.util.Date;
import java.util.Locale;

public class CApplicationController
{
	
	/**
	 * Build-variant and music helper; the version checks and the music methods pass their calls
	 * straight to it.
	 */
	private ApplicationUtils m_appUtils;
	public CExamAudioPlayer m_examAudioPlayer;
	/**
	 * The single shared controller, created on the first instance() call.
	 */
	static private CApplicationController m_instance = null;
	public LanguageService m_languageService;
	/**
	 * Number of finished questions between ads. registerAdShow refills the countdown to this
	 * value, and a missing countdown key reads as this value.
	 */
	public static int s_questionsToLoadBeforeAd = 5;
	/**
	 * Context for every preferences read, package-manager query and startActivity call. It is the
	 * Activity passed on first construction and is never replaced.
	 */
	private Activity m_context;
	/**
	 * Every key in this class lives in this one file, so changing the name makes all saved
	 * progress read back as defaults.
	 */
	private static final String GAME_PREFERENCES = "baby_puzzles_2";
	private static final String DEBUG_TAG = "BP_EDU";
	/**
	 * On level 2, questions with an index up to and including this count stay free in
	 * isQuestionForPurchase.
	 */
	private static final int s_freeQuestionsNumber = 3;

	/**
	 * i_context is used only when the instance is first created; later calls ignore it and return
	 * the existing object.
	 */
	public static CApplicationController instance(Activity i_context)
	{
		if (m_instance == null)
			m_instance = new CApplicationController(i_context);

		return m_instance;
	}

	/**
	 * Training complexity values. complexityLevelToInt maps them to 0..4 for storage, and
	 * getTrainingComplexity turns stored values back into constants.
	 */
	public enum TLevelType
	{
		FREE,
		EASY,
		MEDIUM,
		HARD,
		PROFESSIONAL,
	}

	/**
	 * The language service is built before the audio player because the player takes it as an
	 * argument; initInAppBilling runs last.
	 */
	private CApplicationController(Activity i_context)
	{
		m_context = i_context;
		m_appUtils = ApplicationUtils.instance(i_context);
		m_languageService = LanguageService.instance(i_context, new Integer[0]);
		m_examAudioPlayer = new CExamAudioPlayer(i_context,m_languageService);
		initInAppBilling();
	}
	
	/**
	 * Returns false for every section type, so no section is offered as a purchase.
	 */
	public boolean isSectionForPurchase(TSectionType i_sectionType)
	{
		return false;
	}
	
	/**
	 * Free and ads builds unlock everything. Otherwise levels up to 1 are free, level 2 is free up
	 * to s_freeQuestionsNumber, and higher levels are locked. Example: level 2 index 3 gives
	 * false, index 4 gives true, and level 3 index 1 gives true. Because isFullVersion returns
	 * true, the first check returns false for every input.
	 */
	public boolean isQuestionForPurchase(TSectionType i_sectionType,int i_level,int i_questionIndex)
	{
		if (isFullVersion())
			return false;
		if (isAdsVersion())
			return false;
		if (i_level <= 1)
			return false;
		
		return i_level != 2 || i_questionIndex > s_freeQuestionsNumber;
	}

	/**
	 * The single-language checks compare only the two-letter language code of the default locale,
	 * so any region of that language matches.
	 */
	public boolean isEnglish()
	{
		return Locale.getDefault().getLanguage().equals("en");
	}

	public boolean isArabic()
	{
		return Locale.getDefault().getLanguage().equals("ar");
	}

	public boolean isKoreanLanguage()
	{
		return Locale.getDefault().getLanguage().equals("ko");
	}

	public boolean isGerman()
	{
		return Locale.getDefault().getLanguage().equals("de");
	}

	public boolean isJapanese()
	{
		return Locale.getDefault().getLanguage().equals("ja");
	}

	public boolean isTurkish()
	{
		return Locale.getDefault().getLanguage().equals("tr");
	}

	public boolean isPortoguese()
	{
		return Locale.getDefault().getLanguage().equals("pt");
	}

	public boolean isFrench()
	{
		return Locale.getDefault().getLanguage().equals("fr");
	}

	public boolean isItalian()
	{
		return Locale.getDefault().getLanguage().equals("it");
	}

	public boolean isSpanish()
	{
		return Locale.getDefault().getLanguage().equals("es");
	}

	public boolean isRussian()
	{
		return Locale.getDefault().getLanguage().equals("ru");
	}

	public boolean isDutch()
	{
		return Locale.getDefault().getLanguage().equals("nl");
	}

	public boolean isPolish()
	{
		return Locale.getDefault().getLanguage().equals("pl");
	}

	/**
	 * Compares the whole locale string, so only an exact en_GB matches; a locale with a script or
	 * variant suffix does not.
	 */
	public boolean isBritish()
	{
		return Locale.getDefault().toString().equals("en_GB");
	}

	public boolean isUSAEngish()
	{
		return Locale.getDefault().toString().equals("en_US");
	}

	public boolean isProVersion()
	{
		return m_appUtils.isProVersion();
	}

	/**
	 * Gives the same result as isAdsApk, because both ask the helper the same question.
	 */
	public boolean isAdsVersion()
	{
		return m_appUtils.isAdsApk();
	}

	public boolean isAdsApk()
	{
		return m_appUtils.isAdsApk();
	}

	public boolean isAllInOneVersion()
	{
		return m_appUtils.isAllInOneVersion();
	}

	/**
	 * True if any one of the three variant checks is true; with isFullVersion returning true, this
	 * is always true.
	 */
	private boolean isPaidVersion()
	{
		return isAllInOneVersion() || isProVersion() || isFullVersion();
	}

	public boolean isMusicEnabled()
	{
		return ApplicationUtils.isMusicOn();
	}

	/**
	 * turnQuestionTimer stores the setting as 1 or 0. A missing key reads as 0, so the timer
	 * starts off.
	 */
	public boolean isQuestionTimerEnabled()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getQuestionTimerSettingString(), 0) == 1;
	}

	/**
	 * Reads the installer package name recorded by the package manager. A null installer, meaning
	 * it is unknown, counts as not the Amazon store.
	 */
	public boolean isAmazonStroe()
	{
		String installer = m_context.getPackageManager().getInstallerPackageName(m_context.getPackageName());
		return installer != null && installer.contains("com.amazon");
	}

	/**
	 * Looks the package up by name. NameNotFoundException is taken to mean not installed, so it
	 * returns false instead of throwing.
	 */
	public boolean isAppInstalled(String mUri)
	{
		PackageManager pm = m_context.getPackageManager();
		try
		{
			pm.getApplicationInfo(mUri, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

	/**
	 * Pro builds treat every lesson as opened. Otherwise the int 1 written by openLesson is
	 * required, and a missing key means closed.
	 */
	public boolean isLessonOpenned(TSectionType i_type)
	{
		if (isProVersion())
			return true;
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getLessonOpenSettingsString(i_type), 0) == 1;
	}

	public void openLesson(TSectionType i_type)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getLessonOpenSettingsString(i_type), 1);
		editor.commit();
	}
	
	/**
	 * Boolean flag per section, set by startSection; a missing key reads as not started.
	 */
	public boolean wasSectionStarted(TSectionType i_type)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getSectionStartSettingsString(i_type), false);
	}
	
	public void startSection(TSectionType i_type)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getSectionStartSettingsString(i_type), true);
		editor.commit();
	}
	
	/**
	 * Per-URI flag stored under uri + "_add_show". setAppAdShow writes true, resetAppAdShow writes
	 * false, and a missing key reads as not shown.
	 */
	public boolean appAdWasShown(String uri)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getAppAdShowSettingsString(uri), false);
	}
	
	public void setAppAdShow(String uri)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getAppAdShowSettingsString(uri), true);
		editor.commit();
	}
	
	public void resetAppAdShow(String uri)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getAppAdShowSettingsString(uri), false);
		editor.commit();
	}
	
	private String getAppAdShowSettingsString(String uri)
	{
		return new String(uri + "_add_show");
	}
	
	/**
	 * Defaults to true, so the help keeps appearing until setFruitHelpIsNotNeeded stores false.
	 */
	public boolean isFruitHelpNeeded()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getFruitCutHelpString(), true);
	}
	
	public void setFruitHelpIsNotNeeded()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getFruitCutHelpString(), false);
		editor.commit();
	}
	
	private String getFruitCutHelpString()
	{
		return new String("fruit_help");
	}
	
	public boolean shallShowObdavikAdButton()
	{
		if (isAllInOneVersion())
			return false;
		
		// Needs 20 played questions in the ads build and 3 otherwise. shallShowObdavikAdSectionIcon
		// uses 10 and 3 against the same counter.
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0) >= 
				(isAdsVersion() ? 20 : 3);
	}
	
	/**
	 * Reads the same played-question counter as the button check but with a lower ads-build
	 * threshold. In ads builds the icon therefore appears at 10 played questions, before the
	 * button at 20.
	 */
	public boolean shallShowObdavikAdSectionIcon()
	{
		if (isAllInOneVersion())
			return false;
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0) >= 
				(isAdsVersion() ? 10 : 3);
	}

	/**
	 * The highest open level is stored per section and defaults to 1, so level 1 is open from the
	 * start. Example: a stored 3 opens levels 1 to 3 and leaves level 4 closed.
	 */
	public boolean isOpenLevel(TSectionType i_type,int i_level)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getLevelSettingsString(i_type),1) >=
				i_level;
	}

	/**
	 * The level must be open first. Then the training number is compared with that level's highest
	 * open training, which defaults to 1.
	 */
	public boolean isOpenTraining(TSectionType i_type,int i_level,int i_number)
	{
		if (!isOpenLevel(i_type,i_level))
			return false;
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getTraningSettingsString(i_type,i_level),1) >=
				i_number;
	}

	/**
	 * Boolean per (type, level, index) key; finishQuestion sets it, closeQuestion clears it, and a
	 * missing key reads false.
	 */
	public boolean isOpenQuestion(TSectionType i_type,int i_level,int i_questionIndex)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getQuestionSettingsString(i_type, i_level, i_questionIndex),false);
	}

	public void closeQuestion(TSectionType i_type,int i_level,int i_questionIndex)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getQuestionSettingsString(i_type,i_level,i_questionIndex),false);
		editor.commit();
	}
	
	/**
	 * Overwrites the open level with i_level. This can lower it and close higher levels for
	 * isOpenLevel, while question flags and stars stay as they are.
	 */
	public void restartLevel(TSectionType i_type,int i_level)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getLevelSettingsString(i_type),i_level);
		editor.commit();
	}
	
	public int getFinishedLessonsNumber()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getFinishedLessonsNumberSettingString(),0);
	}
	
	public boolean isLessonFinished(TSectionType i_type)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getLessonFinishSettingString(i_type),0) == 1;
	}
	
	/**
	 * Int flag written as 1 by setAllOpenedQuestionsFinished or finishLesson; a missing key reads
	 * as 0, not finished.
	 */
	public boolean areAllOpenedQuestionsFinished(TSectionType i_type)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getLessonOpennedQuestionsFinishSettingString(i_type),0) == 1;
	}
	
	public void setAllOpenedQuestionsFinished(TSectionType i_type)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getLessonOpennedQuestionsFinishSettingString(i_type),1);
		editor.commit();
	}
	
	/**
	 * The done flag and the star count go in one commit. The ad countdown and the played counter
	 * then update in separate commits. Finishing the same question again overwrites its stars and
	 * counts again toward both counters.
	 */
	public void finishQuestion(TSectionType i_type,int i_level,int i_questionIndex,int i_stars)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getQuestionSettingsString(i_type,i_level,i_questionIndex),true);
		editor.putInt(getQuestionStarsSettingsString(i_type, i_level, i_questionIndex), i_stars);
		editor.commit();
		registerQuestionFinishForAdShow();
		registerQuestionPlayed();
	}
	
	/**
	 * The isLessonFinished guard means the finished-lessons count rises only once per section
	 * type. The all-opened-questions flag is written afterwards in its own commit.
	 */
	public void finishLesson(TSectionType i_type)
	{
		if (!isLessonFinished(i_type))
		{
			SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(getLessonFinishSettingString(i_type),1);
			editor.putInt(getFinishedLessonsNumberSettingString(),getFinishedLessonsNumber() + 1);
			editor.commit();
			setAllOpenedQuestionsFinished(i_type);
		}
	}

	/**
	 * Raises the open level to i_level + 1 only when that level is not already open, so finishing
	 * an earlier level never lowers progress. Example: with 3 stored, finishing level 1 finds
	 * level 2 open and writes nothing, while finishing level 3 stores 4.
	 */
	public void finishLevel(TSectionType i_type,int i_level)
	{
		if (!isOpenLevel(i_type,i_level + 1))
		{
			SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(getLevelSettingsString(i_type),i_level + 1);
			editor.commit();
		}
	}

	/**
	 * Same rule as finishLevel, applied to the open training number inside one level. The level
	 * must be open, or the guard reads false and the value is written anyway.
	 */
	public void finishTraining(TSectionType i_type,int i_level,int i_number)
	{
		if (!isOpenTraining(i_type,i_level,i_number + 1))
		{
			SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(getTraningSettingsString(i_type,i_level),i_number + 1);
			editor.commit();
		}
	}

	/**
	 * A missing key reads as 1, which gives EASY. Only 1 and 2 are matched, so any other stored
	 * value, including 0 and 4, yields HARD.
	 */
	public TLevelType getTrainingComplexity()
	{
		int level = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getTrainingComplexitySettingString(),1);
		if (level == 1)
			return TLevelType.EASY;
		if (level == 2)
			return TLevelType.MEDIUM;
		return TLevelType.HARD;
	}

	/**
	 * PROFESSIONAL is not listed, so it falls through to the default and becomes 4.
	 */
	public int complexityLevelToInt(TLevelType i_complexityLevel)
	{
		switch (i_complexityLevel)
		{
			case FREE:
				return 0;
			case EASY:
				return 1;
			case MEDIUM:
				return 2;
			case HARD:
				return 3;
			default:
				return 4;
		}
	}

	/**
	 * Stores the integer form from complexityLevelToInt, which getTrainingComplexity later reads
	 * back.
	 */
	public void setTrainingComplexity(TLevelType i_newComplexity)
	{
		int level = complexityLevelToInt(i_newComplexity);
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getTrainingComplexitySettingString(),level);
		editor.commit();
	}

	/**
	 * Stores -1 under the purchase key; setFullVersionPurchase stores PURCHASE_ID under the same
	 * key.
	 */
	public void unsetFullVersionPurchase()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getFullVersionPurchaseSettingString(),-1);
		editor.commit();
	}

	public void setFullVersionPurchase()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getFullVersionPurchaseSettingString(),PURCHASE_ID);
		editor.commit();
	}

	/**
	 * Stored as 1 or 0 so that isQuestionTimerEnabled can compare the value with 1.
	 */
	public void turnQuestionTimer(boolean i_value)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getQuestionTimerSettingString(),i_value ? 1 : 0);
		editor.commit();
	}
	
	public void turnMusicOn(boolean playOnlyIfWasOn)
	{
		m_appUtils.turnMusicOn(playOnlyIfWasOn);
	}

	public void turnMusicOff()
	{
		m_appUtils.turnMusicOff();
	}

	public void pauseMusic()
	{
		m_appUtils.pauseMusic();
	}

	public void stopMusic()
	{
		m_appUtils.stopMusic();
	}

	public void purchaseFullVersion(Activity i_activity)
	{
	}

	/**
	 * Copies installed from the Amazon store open its amzn link. Other copies try the market
	 * scheme and, when no activity handles it, open the Play Store web page. The Amazon branch has
	 * no such fallback, so its ActivityNotFoundException reaches the caller.
	 */
	public void showAppAtMarket(String i_appPackage)
	{
		if (isAmazonStroe())
		{
			m_context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("amzn://apps/android?p=" + i_appPackage)));
		} else
		{
			try
			{
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + i_appPackage)));
			} catch (ActivityNotFoundException anfe)
			{
				m_context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + i_appPackage)));
			}
		}
	}
	
	/**
	 * Per-gift boolean stored under "activity_" plus the enum name; WasActivityShow reads it, and
	 * a missing key means false.
	 */
	public void RegisterActivityShown(GiftType i_type)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getActivitySettingsString(i_type), true);
		editor.commit();
	}
	
	public boolean WasActivityShow(GiftType i_type)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getActivitySettingsString(i_type), false);
	}

	/**
	 * Returns false while isFullVersion is true. Otherwise each app's advert stays on until
	 * disableShowApplicationAdd stores 0, because a missing key reads as 1.
	 */
	public boolean shallShowApplicationAdd(String i_appName)
	{
		if (isFullVersion())
			return false;
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getAppAdvertiseSettingsString(i_appName), 1) != 0;
	}

	public void disableShowApplicationAdd(String i_appName)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getAppAdvertiseSettingsString(i_appName), 0);
		editor.commit();
	}

	static final int PURCHASE_RESULT_CODE = 42488;
	static final int PURCHASE_REQUEST = 23479;
	/**
	 * Marker value that setFullVersionPurchase writes under the purchase key.
	 */
	private static final int PURCHASE_ID = 5671;

	public void handleBillingActivityResult(int requestCode, int resultCode, Intent data) {}

	public boolean showAppWithAdsCountry()
	{
		return false;
	}

	/**
	 * One global flag set by markEggClicked; a missing key reads false.
	 */
	public boolean wasEggClicked()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getEggClickSettingsString(), false);
	}

	public void markEggClicked()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getEggClickSettingsString(), true);
		editor.commit();
	}

	/**
	 * Pro builds never show the icons pop-up. Any other build shows it exactly when it is an ads
	 * build.
	 */
	public boolean shallShowAppIconsPopUp()
	{
		if (isProVersion())
			return false;
		return isAdsVersion();
	}

	public boolean shallShowObdavikAdOnBack()
	{
		if (isProVersion())
			return false;
		// The stored value is a budget of ad showings on back navigation. A missing key starts it
		// at showObdavikAdsOnBack, and this returns false once the budget reaches 0.
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack) != 0;
	}

	/**
	 * Refills the back-navigation ad budget to its starting value. onAppStart calls this, so the
	 * budget starts full on each app start.
	 */
	private void resetAdsShowOnBack()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
		editor.commit();
	}

	/**
	 * Number of back-navigation ad showings allowed per app start. It is both the default for a
	 * missing key and the refill value.
	 */
	private static int showObdavikAdsOnBack = 4;

	/**
	 * Decrements the budget and clamps it at 0, so it never goes negative. Example: from 4, four
	 * calls reach 0 and the on-back check turns false until the next reset.
	 */
	public void obdavikAdWasShownOnBack()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		int currentValue = preferences.getInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
		currentValue = Math.max(0, currentValue - 1);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getObdavikAdOnBackSettingsString(), currentValue);
		editor.commit();
	}

	/**
	 * Needs to run at each app start, before the ad checks, so that the back-navigation budget is
	 * full.
	 */
	public void onAppStart()
	{
		resetAdsShowOnBack();
	}

	/**
	 * Pro builds never get pop-ups. Non-ads builds also wait 5*6 = 30 minutes after first install,
	 * and then every build needs at least 10 played questions. Example: a non-ads build at 45
	 * minutes with 12 questions gives true; at 20 minutes it gives false whatever the count.
	 */
	public boolean shallShowPopUpAds()
	{
		if (isProVersion())
			return false;
		if (!isAdsVersion() && (GetMinutesSinceInstallation() < 5*6))
			return false;

		int playCount = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0);
		if (isAdsVersion())
		{
		}
		else
		{
		}
		return playCount >= 10;
	}

	/**
	 * Each key helper returns the literal name a setting is saved under. Changing one string
	 * leaves the value already saved under the old name unread.
	 */
	private String getObdavikAdOnBackSettingsString()
	{
		return new String("show_obdavik_ad_on_back");
	}

	private String getAppAdvertiseSettingsString(String i_appName)
	{
		return new String("show_" + i_appName + "_advertise");
	}

	private String getEggClickSettingsString()
	{
		return new String("egg_clicked");
	}

	private String getShowAdsButtonSettingsString()
	{
		return new String("show_ads_button_counter");
	}

	private String getQuestionTimerSettingString()
	{
		return new String("timer");
	}

	private String getFullVersionPurchaseSettingString()
	{
		return new String("full_version_purchased_id");
	}

	private void initInAppBilling()
	{
	}

	public void complain(String message)
	{
	}

	boolean wasPurchasedByInApp()
	{
		return false;
	}

	/**
	 * Returns true for every call. isQuestionForPurchase, isPaidVersion and
	 * shallShowApplicationAdd all branch on it.
	 */
	public boolean isFullVersion()
	{
		return true;
	}

	private String getFinishedLessonsNumberSettingString()
	{
		return new String("finished_lessons_");
	}

	/**
	 * Enum constants are joined into keys by their names, so renaming a TSectionType constant
	 * makes that section's saved progress read back as defaults.
	 */
	private String getLessonFinishSettingString(TSectionType i_type)
	{
		return new String("lesson_" + i_type + "_finished");
	}

	private String getSectionStartSettingsString(TSectionType i_type)
	{
		return new String("lesson_" + i_type + "_started");
	}
	
	private String getLevelSettingsString(TSectionType i_type)
	{
		return new String("lesson_" + i_type + "_open_level");
	}

	private String getTraningSettingsString(TSectionType i_type,int i_level)
	{
		return new String("lesson_" + i_type + "_level_" + i_level + "_training");
	}

	private String getQuestionSettingsString(TSectionType i_type,int i_level,int i_questionIndex)
	{
		return new String("lesson_" + i_type + "_level_" + i_level + "_question_" + i_questionIndex);
	}

	/**
	 * Uses the question key with "_stars" added, so the boolean done flag and the int star count
	 * never share a key.
	 */
	private String getQuestionStarsSettingsString(TSectionType i_type,int i_level,int i_questionIndex)
	{
		return new String("lesson_" + i_type + "_level_" + i_level + "_question_" + i_questionIndex + "_stars");
	}

	private String getLessonOpenSettingsString(TSectionType i_type)
	{
		return new String("lesson_" + i_type + "_openned");
	}

	private String getLessonOpennedQuestionsFinishSettingString(TSectionType i_type)
	{
		return new String("lesson_" + i_type + "_opened_questions_finished");
	}

	private String getTrainingComplexitySettingString()
	{
		return new String("training_complexity");
	}

	private String getActivitySettingsString(GiftType i_type)
	{
		return new String("activity_" + i_type);
	}
	
	private String getActivityLevelSettingsString(GiftType i_type)
	{
		return new String("activity_" + i_type + "_level");
	}
	
	private String getCurrentSurpriseSettingString()
	{
		return new String("gift_index");
	}
	
	private String getQuestionCorrectMatchesSettingString()
	{
		return new String("correct_matches");
	}

    private String getTreeGiftSettingString()
    {
        return new String("tree_gift");
    }

	/**
	 * The enum name is appended with no separator; for example, HAT gives dress_latest_indexHAT.
	 */
	private String getDressPartLatestIndexSettingString(TDressPart i_type)
	{
		return new String("dress_latest_index" + i_type);
	}

	private String getDressPartRecentIndexSettingString(TDressPart i_type)
	{
		return new String("dress_recent_index" + i_type);
	}

	private String getDressPartMatchedSettingString(TDressPart i_type)
	{
		// Note the space after "part_": CROWN gives "dress_part_ CROWN_matched". Saved match flags
		// depend on this exact spelling.
		return new String("dress_part_ " + i_type + "_matched");
	}

	private String getDressHelpNeedSettingString()
	{
		return new String("dress_help_need");
	}

	private String getPlayedQuestionsSettingsString()
	{
		return new String("played_questions_counter_new");
	}

    private String get15DaysInstallSettingsString()
    {
        return new String("registered_15_days_install");
    }

	private String getShowAdsDueToDaysLimitSettingsString()
	{
		return new String("show_ads_version_due_to_days_limit");
	}

	private String getLaunchTimesSettingsString()
	{
		return new String("launch_times");
	}

	private String getShowRateUsSettingsString()
	{
		return new String("show_rate_us_counter");
	}

	private String getSharePopUpSettingsString()
	{
		return new String("share_popup");
	}

	/**
	 * The constant names form part of the activity_ keys, so renaming one makes its saved flag and
	 * level read back as defaults.
	 */
	public static enum GiftType
	{
		EGGS,
		FRUIT,
		BALLOONS,
		AIRPLANE,
		DINO_EGGS,
		NONE,
	}

	/**
	 * The constant names form part of the dress keys, so they must stay stable for saved values to
	 * be found.
	 */
	public static enum TDressPart
	{
		CROWN,
		GLASSES,
		TROSERS,
		HAIR_WRAP,
		SHIRT,
		SHOES,
		HAT,
		MUS,
		TIE,
		SOCKS
	}

	private String getQuestionNumberForAdSettingString()
	{
		return new String("question_number_for_ads");
	}

	/**
	 * After an ad is shown, the countdown starts again at s_questionsToLoadBeforeAd.
	 */
	public void registerAdShow()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		editor.commit();
	}

	/**
	 * Decrements the countdown and clamps it at 0; a missing key starts from
	 * s_questionsToLoadBeforeAd. Example: from 5, five finished questions reach 0, and
	 * needToShowAd stays true until registerAdShow refills it.
	 */
	public void registerQuestionFinishForAdShow()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int counter = preferences.getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		counter = Math.max(0,counter - 1);
		editor.putInt(getQuestionNumberForAdSettingString(),counter);
		Log.i("","set getQuestionNumberForAdSettingString to be " + counter );
		editor.commit();
	}

	public boolean needToShowAd()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd) == 0;
	}

	public int getPlayedQuestionsNumber()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0);
	}
	
	/**
	 * Defaults to 5 rather than 0, so the first registerCorrectImageMatch stores 6.
	 */
	public int getCorrectImageMatches()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getQuestionCorrectMatchesSettingString(), 5);
	}

	/**
	 * Reads the counter, then writes it plus one. The pop-up ad check and the button and icon
	 * thresholds compare against this value.
	 */
	public void registerQuestionPlayed()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getPlayedQuestionsSettingsString(), getPlayedQuestionsNumber() + 1);
		editor.commit();
	}

	public void registerCorrectImageMatch()
	{
		int matches = getCorrectImageMatches();
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getQuestionCorrectMatchesSettingString(), matches + 1);
		editor.commit();
	}
	
	public boolean hasTreeGift()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getTreeGiftSettingString(),false);
	}
	
	/**
	 * Starts at 0 and grows by one on each moveToNextSurprise call; no upper bound is applied
	 * here.
	 */
	public int getNextSurpriseIndex()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getCurrentSurpriseSettingString(),0);
	}

	public void registerTreeGift()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getTreeGiftSettingString(),true);
		editor.commit();
	}

	public void moveToNextSurprise()
	{
		int currentIndex = getNextSurpriseIndex();
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getCurrentSurpriseSettingString(),currentIndex + 1);
		editor.commit();
	}
	
	public int getActivityCurrentLevel(GiftType i_type)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getActivityLevelSettingsString(i_type),0);
	}
	
	/**
	 * Raises the stored level of this gift activity by one; it starts from 0 when the key is
	 * missing.
	 */
	public void finishActivityCurrentLevel(GiftType i_type)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getActivityLevelSettingsString(i_type),preferences.getInt(getActivityLevelSettingsString(i_type), 0) + 1);
		editor.commit();
	}

	/**
	 * Allows the share pop-up while fewer than 4 showings have been counted by registerSharePopUp.
	 */
	public boolean showSharePopUp()
	{
		return getSharePopUp() < 4;
	}

	private int getSharePopUp()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getSharePopUpSettingsString(), 0);
	}

	public void registerSharePopUp()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getSharePopUpSettingsString(), preferences.getInt(getSharePopUpSettingsString(),0) + 1);
		editor.commit();
	}

	/**
	 * Shown at most once: any counted showing stops it. Before that, it needs either 2 full days
	 * since install or at least 4 launches. Example: day 0 with 3 launches gives false, and day 0
	 * with 4 launches gives true.
	 */
	public boolean shallShowRateUs()
	{
		if (getRateUsShowNumbers() >= 1)
			return false;
		if ((GetDaysSinceFirstInstallation() < 2) && (getLaunchTimes() < 4))
			return false;
		return true;
	}

	public boolean adsVersionIsShowDueToDaysLimit()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getShowAdsDueToDaysLimitSettingsString(), false);
	}

	public void setAdsVersionIsShowDueToDaysLimit()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getShowAdsDueToDaysLimitSettingsString(), true);
		editor.commit();
	}

	/**
	 * Integer division by 1440 minutes rounds down: 1439 minutes gives 0 days, and 2880 gives 2.
	 */
	public int GetDaysSinceFirstInstallation()
	{
		return GetMinutesSinceInstallation() / (60 * 24);
	}

	/**
	 * Takes the first-install time from the package manager and divides the elapsed milliseconds
	 * by 60000. If the package lookup fails it returns 0, and the install-age gates then treat the
	 * app as just installed.
	 */
	public int GetMinutesSinceInstallation()
	{
		try
		{
			long currentTimeMillis = new Date().getTime();
			PackageInfo pkgInfo = m_context.getPackageManager().getPackageInfo(
					m_context.getPackageName(), PackageManager.GET_PERMISSIONS);
			long firstInstallTimeMillis = pkgInfo.firstInstallTime;
			long diff = currentTimeMillis - firstInstallTimeMillis;

			return (int)(diff / (long)(1000 * 60));
		} catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	public int getLaunchTimes()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getLaunchTimesSettingsString(),0);
	}

	/**
	 * Increments the launch counter that shallShowRateUs compares with 4.
	 */
	public void registerLaunch()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getLaunchTimesSettingsString(), preferences.getInt(getLaunchTimesSettingsString(), 0) + 1);
		editor.commit();
	}

	public int getRateUsShowNumbers()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getShowRateUsSettingsString(),0);
	}

	public void registerRateUsShow()
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getShowRateUsSettingsString(), preferences.getInt(getShowRateUsSettingsString(), 0) + 1);
		editor.commit();
	}

	/**
	 * The latest unlocked index per dress part starts at 1. increaseDressPartIndex raises it by
	 * one up to 10, and later calls leave it at 10.
	 */
	public int getDressPartLatestIndex(TDressPart i_dressPart)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getDressPartLatestIndexSettingString(i_dressPart),1);
	}

	public void increaseDressPartIndex(TDressPart i_dressPart)
	{
		int currentIndex = getDressPartLatestIndex(i_dressPart);
		if (currentIndex < 10)
		{
			SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(getDressPartLatestIndexSettingString(i_dressPart), currentIndex + 1);
			editor.commit();
		}
	}

	/**
	 * Defaults to 0; setDressPartRecentIndex stores any value without a range check.
	 */
	public int getDressPartRecentIndex(TDressPart i_dressPart)
	{
		return  m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getInt(getDressPartRecentIndexSettingString(i_dressPart),0);
	}

	public void setDressPartRecentIndex(TDressPart i_dressPart,int i_newIndex)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getDressPartRecentIndexSettingString(i_dressPart), i_newIndex);
		editor.commit();
	}

	private void registerDressHelpNeeded(boolean i_helpNeeded)
	{
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getDressHelpNeedSettingString(), i_helpNeeded);
		editor.commit();
	}

	/**
	 * Defaults to true until the first matched dress part stores false.
	 */
	public boolean isDressHelpNeeded()
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getDressHelpNeedSettingString(), true);
	}

	/**
	 * Every matched part first records that dress help is no longer needed, in its own commit, and
	 * then stores its own match flag.
	 */
	public void registerDressPartMatched(TDressPart i_dressPart)
	{
		registerDressHelpNeeded(false);
		SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(getDressPartMatchedSettingString(i_dressPart), true);
		editor.commit();
	}

	public boolean isDressPartMatched(TDressPart i_dressPart)
	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(getDressPartMatchedSettingString(i_dressPart), false);
	}

    /**
     * Boolean written true by register15DaysInstall; a missing key reads false.
     */
    public boolean has15DaysInstallRegisteration()
    {
        return m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(get15DaysInstallSettingsString(), false);
    }

    public void register15DaysInstall()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(get15DaysInstallSettingsString(),true);
        editor.commit();
    }
}

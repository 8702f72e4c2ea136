/*
 * Defines what a lesson page must provide: section identity and images, question flow, timing,
 * sounds, gifts and exit handling, along with the hosting Activity and its finish listener.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;

import com.obdavik.tech.general.utils.OnActivityFinishListener;

import java.util.Date;

public interface ILesson {
	/**
	 * Section categories a lesson can report through getType, including ADS_ICON next to the
	 * subject sections.
	 */
	public enum TSectionType{
		ANIMALS,
		CARS,
		TOOLS,
		FRUITS,
		TOYS,
		MUSIC,
		NUMBERS,
		LETTERS,
		SHAPES,
		COLORS,
		ACCESSORIES,
		MAKEUP,
		CLOTHES,
		VEGETABLES,
		DINOSAURS, ADS_ICON
	}

	void exit();
	void finishQuestion();
	String getCurrentSectionImagePrefix();
	Date getLastQuestionStartTime();
	OnActivityFinishListener getActivityFinishListener();
	void playImageSounds(Integer soundDynamicId);
	void handleTimeOut();
	Activity getContext();
	void handleExitQuestion(int clickedViewId);
	TSectionType getType();
	int getCurrentSectionImagesNumber();
	long showGiftIfNeeded();
	void loadQuestion();
	boolean isExiting();
	boolean isFinishing();
}

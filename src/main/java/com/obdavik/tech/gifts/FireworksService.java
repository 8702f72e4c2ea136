/*
 * Plays a fireworks sound, then shows nine animated bursts one after another at random spots on
 * the given layout, three from each colour resource in a shuffled order. Show starts the chain.
 * The array overload of AddFireworks passes the first resource to the int overload, which starts
 * that animation and returns its duration, and then posts itself again after that delay with the
 * rest of the array. Each burst's ImageView removes itself once its animation ends. Size and
 * position come from display dimensions read once in the constructor.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.RandomService;
import com.rainbow.puzzle.R;

public class FireworksService {
    private Activity m_context;
    private LanguageService m_languageService;
    private CExamAudioPlayer m_examAudioPlayer;

    private int m_displayWidth;
    private int m_displayHeight;
	
	/**
	 * The display size is read only here, so every burst is sized and placed against the
	 * dimensions known at construction.
	 */
	public FireworksService(Activity mainActivity, LanguageService languageService) {
        m_context = mainActivity;
        m_languageService = languageService;
        m_examAudioPlayer = new CExamAudioPlayer(m_context, m_languageService);

        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
	}
	
	public void Show(RelativeLayout layout)
	{
        m_examAudioPlayer.playRawAudioFile(R.raw.fireworks);
        Integer[] fireworks = {
                R.drawable.fire_blue,
                R.drawable.fire_yellow,
                R.drawable.fire_purple,
                R.drawable.fire_blue,
                R.drawable.fire_yellow,
                R.drawable.fire_purple,
                R.drawable.fire_blue,
                R.drawable.fire_yellow,
                R.drawable.fire_purple
        };
        // Shuffling changes the colour order on each call, but each colour still appears exactly
        // three times.
        RandomService.shuffle(fireworks);
        AddFireworks(fireworks, layout);
	}

    /**
     * Expects a non-empty array, because fireworks[0] is read without a check. Each step copies
     * all but the first element, so nine entries lead to nine bursts. The last step gets a
     * one-element array, and its runnable does nothing.
     */
    private void AddFireworks(final Integer[] fireworks, final RelativeLayout layout)
    {
        final Handler handler = new Handler();
        final Runnable runable = new Runnable() {
            public void run() {
                if (fireworks.length > 1)
                {
                    // Continue with the remaining fireworks once the current one has finished
                    Integer[] newFireworks = new Integer[fireworks.length - 1];
                    for (int i = 1; i < fireworks.length; ++i)
                    {
                        newFireworks[i - 1] = fireworks[i];
                    }

                    AddFireworks(newFireworks, layout);
                }
            }
        };
        // The int overload starts the burst at once and returns its length, so the next burst is
        // posted to begin as this one ends.
        handler.postDelayed(runable, AddFireworks(fireworks[0], layout));
    }

    private long AddFireworks(int resID, RelativeLayout layout)
    {
        // firework_blue_00000 is only the initial image. The next line replaces the background,
        // and the cast below needs resID to be an AnimationDrawable resource.
        final ImageView img = ImageService.addImageWithWidthToLayout(R.drawable.firework_blue_00000, GetFirworkWidth(), layout, getFireworkLeftMargin(), getFireworkTopMargin(), 0, 0, -1, null);
        img.setBackgroundResource(resID);
        AnimationDrawable ad = (AnimationDrawable)img.getBackground();
        ad.start();
        long duration = AnimationService.getDuration(ad);

        final Handler handler = new Handler();
        final Runnable runable = new Runnable() {
            public void run() {
                MemoryManagement.removeView(img);
            }
        };
        // Uses the same duration that is returned, so the view leaves the layout as the next burst
        // starts.
        handler.postDelayed(runable, duration);

        return duration;
    }

    private int GetFirworkWidth()
    {
        // Scales a 300-pixel width to a 768-pixel reference height. A 1536-pixel-tall display
        // gives 600, and a 720-pixel one gives 281 after integer division.
        return 300 * m_displayHeight / 768;
    }

    private int getFireworkTopMargin() {
        final int width = GetFirworkWidth();
        Integer[] marginDivisors = { 2, 3, 4, 5 };
        RandomService.shuffle(marginDivisors);
        // Takes the first element after the shuffle, so the divisor is random and the offset is a
        // half down to a fifth of the width, e.g. 600/3 = 200.
        return width / marginDivisors[0];
    }

    private int getFireworkLeftMargin() {
        final int width = GetFirworkWidth();
        Integer[] marginDivisors = { 2, 3, 4 };
        RandomService.shuffle(marginDivisors);
        Integer[] leftMarginStyle = { -1, 0, 1};
        RandomService.shuffle(leftMarginStyle);
        // Picks one of three placements: near the left edge, mirrored near the right edge, or
        // centred. With a 1280-pixel display, width 600 and divisor 4, these give 150,
        // 1280-600-150 = 530 and 340.
        if (leftMarginStyle[0] == -1)
        {
            return width / marginDivisors[0];
        }
        else if (leftMarginStyle[0] == 1)
        {
            return m_displayWidth - width - width / marginDivisors[0];
        }
        else
        {
            return (m_displayWidth - width) / 2;
        }
    }
}

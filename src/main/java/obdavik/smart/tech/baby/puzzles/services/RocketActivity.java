/*
 * Shows a full-screen transparent dialog in which animated rockets launch one by one from below
 * the bottom edge at random horizontal slots, with applause, then closes itself. The constructor
 * caches the screen size and the shared audio player, StartActivity builds the dialog and passes
 * its layout to ShowRockets, and ShowRockets schedules each launch, tap reaction, removal and the
 * final dismissal on Handlers. Dismissal, whether by timer or by the user, reaches the finish
 * listener through the dismiss listener.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import java.util.Date;

public class RocketActivity
{

    //====================================================================//
    //region Variables
    //====================================================================//
    private static Integer[] m_rockets = {
            R.drawable.rocket_green_animation , R.drawable.rocket_green_animation ,
            R.drawable.rocket_red_animation , R.drawable.rocket_red_animation ,
            R.drawable.rocket_yellow_animation , R.drawable.rocket_yellow_animation ,
            R.drawable.rocket_purple_animation , R.drawable.rocket_purple_animation ,
    };

    /**
     * Two launch sounds, indexed by getRocketSound when a rocket is tapped.
     */
    Integer m_rocketSounds[] = {R.raw.rocket_2,R.raw.rocket_3};
    private CApplicationController m_applicationController;

    private Dialog m_dialog;
    private OnActivityFinishListener m_activityFinishListener;
    private Activity m_context;
    private int m_displayWidth, m_displayHeight;
    private CExamAudioPlayer m_examAudioPlayer;

    //endregion

    //====================================================================//
    //region Implementation
    //====================================================================//

    private Integer image(String name){
        return ImageService.getImageThumbId(m_context,name);
    }

    /**
     * ======================================================
     * ======== Prepare Dialog ==============================
     * ====================================================== <br/>
     *
     * @param context            {Activity}
     * @param activityFinishListener {OnActivityFinishListener}
     */
    public RocketActivity(Activity context,OnActivityFinishListener activityFinishListener){
        m_activityFinishListener = activityFinishListener;
        m_context = context;

        m_applicationController = CApplicationController.instance(m_context);

        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();

        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;

    }

    /** ======================================================
     *  Show Dialog
     * ======================================================  <br/>
     */
    public void StartActivity(){
        m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
        ViewService.SetFullPage(m_dialog);
        m_dialog.setContentView(R.layout.feedback_page);

        RelativeLayout layout = new RelativeLayout(m_context);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The added layout is sized to the cached display size, so rocket positions computed from
        // m_displayWidth and m_displayHeight line up with the screen.
        ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(m_displayWidth,m_displayHeight );
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_dialog.addContentView(layout, par);
        m_dialog.show();

        // Dismissal from any source, including the timed SafeDismiss in ShowRockets, ends in
        // finishActivity on the listener given to the constructor.
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                m_activityFinishListener.finishActivity();
            }
        });

        ShowRockets(layout);
    }

    private Integer getRocketSound(){
        // The random value modulo the array length (2) maps any draw to a valid index, for example
        // 537 gives index 1.
        int index= RandomService.rand(0,1000)%m_rocketSounds.length;
        return m_rocketSounds[index];
    }

    /**
     *
     *         Create Rockets
     */

    private void ShowRockets(final RelativeLayout container) {
        // This Handler plays the applause 300 ms in and later dismisses the dialog.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_examAudioPlayer.playApplause();
            }
        },300);

        // m_rockets is static and shuffled in place, so every instance shares and reorders the
        // same eight entries, two of each colour.
        RandomService.shuffle(m_rockets);

        // The first rocket launches at 300 ms, and each later one adds rand(1,4)*150 ms, so draws
        // of 2 and 3 put the second rocket at 600 ms and the third at 1050 ms.
        long delay = 300 ;
        for (int i=0 ;i<m_rockets.length; i++) {
            // Width scales 170 px on a 1280-px-wide reference, for example 255 px on a 1920-px
            // screen. Height keeps the red_1 aspect ratio at that width.
            final int width = m_displayWidth*170/(1280) ;
            final int height = ImageService.getScalledHeight(m_context, R.drawable.red_1,width);
            // The free width is split into 15 integer steps and a step from 1 to 15 is picked. On
            // 1920 px, (1920-255)/15 = 111, so step 15 gives x = 1665 and a right edge of 1920.
            final int position = RandomService.rand(1,15) * ((m_displayWidth-width) /15);
            final Integer rocket = m_rockets[i];

            if(i!=0)
                delay += RandomService.rand(1,4)*150;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    final View rocketView = ImageService.addImageWithWidthToLayout(R.drawable.red_1,width, container,
                            position, m_displayHeight,0,-height,-1,null );
                    // The colour's frame animation replaces the static image as background, which
                    // the cast below assumes is an AnimationDrawable.
                    rocketView.setBackgroundResource(rocket);
                    rocketView.setTag(rocket);
                    ((AnimationDrawable)rocketView.getBackground()).start();

                    // Fly the rocket up past the top of the screen
                    final int translationY = -(m_displayHeight + height*3);
                    // Integer math gives 6000 ms scaled by 80–100 percent, for example a draw of
                    // 90 yields 5400 ms.
                    final long duration = 60*100*RandomService.rand(80,100)/100;
                    Animator translateY = ObjectAnimator.ofFloat(rocketView, "translationY",0, translationY);
                    translateY.setDuration(duration);
                    // Launch time, used by the tap handler to work out how much flight time is
                    // left.
                    final Date down = new Date();
                    final AnimatorSet animator = new AnimatorSet();
                    animator.play(translateY);
                    animator.start();
                    rocketView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animator.cancel();
                            m_examAudioPlayer.playRawAudioFile(getRocketSound());
                            // Remaining flight time divided by four, for example 5400 ms total
                            // tapped after 1400 ms gives 1000 ms.
                            long newDuration=(duration-(new Date().getTime()-down.getTime())  )/4;
                            int[] location = {0,0};
                            view.getLocationOnScreen(location);

                            // Both animator values equal ypos, derived from the view's on-screen
                            // top and a sixth of its height, so translationY is set once and held
                            // for newDuration.
                            int ypos = -(m_displayHeight - location[1] - view.getHeight() / 6);
                            Animator translateY = ObjectAnimator.ofFloat(view, "translationY",ypos, ypos);
                            translateY.setDuration(newDuration);
                            final AnimatorSet animator = new AnimatorSet();
                            animator.play(translateY);
                            animator.start();
                        }
                    });
                    // Removal runs 100 ms after the planned flight end whether or not the rocket
                    // was tapped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MemoryManagement.removeView(rocketView);
                        }
                    },duration+100);

                }
            }, delay);


        }

        // The dialog closes 4000 ms after the last scheduled launch, which fires the dismiss
        // listener and so the finish callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewService.SafeDismiss(m_dialog);
            }
        },delay+4000);
    }
}
//endregion

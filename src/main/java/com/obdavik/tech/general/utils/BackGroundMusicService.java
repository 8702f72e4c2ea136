/*
 * Abstract started service that plays one looping track, which the subclass picks through
 * getMusicResource. onCreate builds the player at the high volume. Each start intent is then
 * matched by action substring to play, pause, lower or raise the volume, or stop the service.
 * onDestroy stops and releases the player.
 */
package com.obdavik.tech.general.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;

import com.rainbow.puzzle.R;

public abstract class BackGroundMusicService extends Service {
    private MediaPlayer player;

    /**
     * Private and never reassigned here, so the volume branches apply whenever a player exists.
     */
    private static boolean isMusicOn = true;


    public float getHighVolume() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.high_volume, typedValue, true);
        return typedValue.getFloat();
    }

    public float getLowVolume() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.low_volume, typedValue, true);
        return typedValue.getFloat();
    }


    @Override
    public IBinder onBind(Intent arg0) {

        // Returning null makes the service start-only; clients cannot bind to it.
        return null;

    }

    public abstract int getMusicResource();

    @Override
    public void onCreate()

    {

        Log.i("","create background music");
        super.onCreate();

        // MediaPlayer.create returns null on failure, so every later use checks player first.
        player = MediaPlayer.create(this, getMusicResource());
        Log.i("","start background music");

        if(player!=null)

        {
            player.setVolume(getHighVolume(), getHighVolume());

            player.setLooping(true); // Set looping

        }

    }
    @Override
    public void onStart(Intent intent, int startId)
    {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Branches are tried in order and the first substring match wins; for example, action
        // "app.low_volume" lowers the volume, while a null intent, a null action or an unknown
        // action starts playback.
        if(intent!=null && intent.getAction()!=null
           && intent.getAction().contains("turn_on"))
        {
            if(player!=null)
                player.start();
        } else if(intent!=null && intent.getAction()!=null
                  && intent.getAction().contains("turn_off"))
        {
            if(player!=null)
                player.pause();
        }
        else if(intent!=null && intent.getAction()!=null
                && intent.getAction().contains("low_volume"))
        {
            Log.i("","low_volume = " + getLowVolume());

            if(isMusicOn && player!=null)
            {
                player.setVolume(getLowVolume(), getLowVolume());
            }
        }
        else if(intent!=null && intent.getAction()!=null
                && intent.getAction().contains("high_volume"))
        {
            Log.i("","high_volume = " + getHighVolume());

            if(isMusicOn && player!=null)
            {
                player.setVolume(getHighVolume(), getHighVolume());
            }
        }
        else if(intent!=null && intent.getAction()!=null
                && intent.getAction().contains("exit"))
        {
            stopSelf();
        }
        else
        {
            if(player!=null)
                player.start();
        }
        // Not sticky: if the process is killed, the system does not recreate the service until it
        // is started again.
        return START_NOT_STICKY;
    }


    /**
     * Not Service callbacks; onPause, onStop and onUnBind run only when called directly.
     */
    public void onPause()
    {


    }
    public void onStop()
    {


        if(player!=null)
        {
            player.stop();

            player.release();

            player = null;

        }

    }
    public IBinder onUnBind(Intent arg0)
    {


        return null;

    }


    @Override
    public void onLowMemory()

    {



    }
    @Override
    public void onDestroy()
    {


        if(player!=null)

        {

            player.stop();

            player.release();

            // Nulling the field after release keeps any later start command from touching a
            // released player.
            player = null;


        }

    }



}

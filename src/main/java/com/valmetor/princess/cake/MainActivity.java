/*
 * Launch screen that gates entry to the game behind a consent panel, an optional splash ad and a
 * background extraction step, then starts BabyPuzzles and finishes. onCreate builds a frame that
 * holds the inflated layout under an empty RelativeLayout for the ad. showPrivacyDialog either
 * waits for the OK button or, once consent is stored, goes straight to ContinueGame. On API 23 and
 * later the flow passes through the permission check or its result callback, and each of these
 * starts extraction and tries a splash ad. The game starts only when both extract_done and
 * adshow_done are true; ad callbacks or a timeout message on the WeakHandler set adshow_done.
 */
package com.valmetor.princess.cake;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.obdavik.tech.babypuzzles_edu.lib.BabyPuzzles;
import com.rainbow.puzzle.R;
import com.valmetor.princess.cake.ad.AdManager;
import com.valmetor.princess.cake.ad.AdManager.AdCallback;
import com.valmetor.princess.cake.ad.provider.AdConfig;
import com.valmetor.princess.cake.ad.util.WeakHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements WeakHandler.IHandler {
	private RelativeLayout m_adParent = null;
	private boolean debug = AdManager.debug;
	/**
	 * Guards DoStartGame so BabyPuzzles is launched at most once, because onShowAdDone can be
	 * reached from the timeout, onAdFailed and onAdDismissed.
	 */
	private boolean started = false;
	/**
	 * Set once the ad reports that it is showing. After that, a timeout message no longer ends the
	 * ad step.
	 */
	private boolean m_adshow = false;
	private boolean extract_done = true;
	private boolean adshow_done = false;
	private ExtractTask extract_task = null;
	/**
	 * Delivers messages to handleMsg. Message 1 is the splash-ad timeout.
	 */
	private final WeakHandler mHandler = new WeakHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		Log.d("cake", "MainActivity onCreate");
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		rl.gravity = Gravity.CENTER;
		LayoutInflater inflater = getLayoutInflater();
		int layoutID = this.getResources().getIdentifier("activity_main", "layout", getPackageName());
		ViewGroup vg = (ViewGroup) inflater.inflate(layoutID, null);
		// Index 0 puts the inflated layout beneath the ad container added later, so an ad draws on
		// top of it.
		frame.addView(vg, 0, rl);

		frame.setBackgroundColor(Color.WHITE);
		m_adParent = new RelativeLayout(this);
		frame.addView(m_adParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(frame);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText("欢迎您使用" + this.getTitle());

        showPrivacyDialog();
	}

	private void showPrivacyInfo() {
        TextView tv = (TextView) findViewById(R.id.privancy);
        SpannableString s = new SpannableString("我们依据最新的监管要求更新了本应用的《隐私政策》和《用户协议》，请确认您进入应用前已阅读并同意其中的内容。");
        // Offsets 18–24 and 25–31 cover the two bracketed titles in the text, linking them to the
        // privacy and licence URLs. They must move if the wording changes.
        s.setSpan(new URLSpan(AdConfig.GetPrivancy()), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new URLSpan(AdConfig.GetUserLicence()), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(s);
        // Without LinkMovementMethod the URLSpans would show but not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView stv = (TextView) findViewById(R.id.permission_txt);
        stv.setText(Html.fromHtml("需要您授权以下权限来保证正常使用：<br>" +
                "<strong><b>存储空间</b></strong>权限，方便保存游戏的资源配置；部分手机会需要获取<strong><b>设备信息</b></strong>权限，" +
                "用于为您推荐合适的内容."));

        Button button = (Button) findViewById(R.id.ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContinueGame(true);
            }
        });

		TextView cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Declining closes the activity without storing consent, so the panel appears
                // again on the next launch.
                finish();
			}
		});
    }

	public void showPrivacyDialog()
	{
        SharedPreferences share = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // Defaults to true, so a first launch, or one after app data is cleared, shows the panel.
        // ContinueGame stores false.
        boolean showPrivacy = share.getBoolean("show_privacy", true);
        if (showPrivacy)
        {
            showPrivacyInfo();
        }
        else
        {
            // Consent is already stored, so the consent and permission panel is hidden and the
            // loading view shown while the flow continues.
            findViewById(R.id.permission).setVisibility(View.INVISIBLE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            ContinueGame(true);
        }
    }

	private void ContinueGame(boolean showTTGDT)
    {
        AdManager.InitTTSdk(this);
        SharedPreferences share = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // commit writes synchronously before any later step. The flag is stored whichever branch
        // follows, so the panel is skipped from then on.
        share.edit().putBoolean("show_privacy", false).commit();

        // On API 23 and later, runtime permissions are involved, so the flow goes through
        // checkAndRequestPermission. Otherwise extraction and the ad run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && showTTGDT) {
            checkAndRequestPermission();
        }
        else
        {
            doExtractTask();
            // A false return means no ad will display, so the ad step ends at once. Otherwise
            // message 1 in 6 seconds ends it if the ad never reports showing.
            if (!AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
                onShowAdDone();
            } else {
                mHandler.sendEmptyMessageDelayed(1, 6000L);
                if (debug)
                {
                    Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
	
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            doExtractTask();
            if (AdManager.ShowSplashAd(this, m_adParent, m_callback))
            {
                // Same timeout mechanism as in ContinueGame, but with an 8-second delay.
                mHandler.sendEmptyMessageDelayed(1, 8000L);
            }
            else
            {
				onShowAdDone();
			}

            if (debug) {
                Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
            }
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Uses request code 1024; onRequestPermissionsResult does not check it.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false at the first denied entry, and true for an empty array.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant results are not read, so extraction and the splash ad follow whatever the user
        // chose, here with a 5-second timeout.
        doExtractTask();
        if (AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
            mHandler.sendEmptyMessageDelayed(1, 5000L);
        } else {
			onShowAdDone();
		}

        if (debug) {
            Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
        }
    }
	
    private void DoStartGame() {
        if (debug) {
            Toast.makeText(this, "DoStartGame", Toast.LENGTH_LONG).show();
        }
        if (!started) {
            Intent intent = new Intent(this, BabyPuzzles.class);  
            this.startActivity(intent);
            this.finish();
            // started is set after finish(), and any later call is ignored.
            started = true;  
        }
    }

    private void onShowAdDone()
    {
        adshow_done = true;
        StartGame();
    }

    private void StartGame()
	{
        // Every call that finds both flags set posts its own launch after 500 ms; started in
        // DoStartGame drops the extras.
        if (extract_done && adshow_done) {
            final Handler handler = new Handler();
            final Runnable runable = new Runnable() {
                public void run() {
                    DoStartGame();
                }
            };
            handler.postDelayed(runable, 500L);
        }
	}

    private void OnAdShow() {
        if (debug) {
            Toast.makeText(this, "OnAdShow", Toast.LENGTH_LONG).show();
        }
        // Passing null clears every pending message, including the timeout, so the game now waits
        // for onAdDismissed or onAdFailed.
        mHandler.removeCallbacksAndMessages(null);
        m_adshow = true;
    }

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 1:
            // The timeout counts as the end of the ad step only when the ad never reported
            // showing.
            if (!m_adshow) {
                onShowAdDone();
                if (debug) {
                    Toast.makeText(this, "splash delay", Toast.LENGTH_LONG).show();
                }
            }
			break;
		default:
			break;
		}
	}
	
    /**
     * Dismissal and failure both end the ad step; a click only logs.
     */
    AdCallback m_callback = new AdCallback() {
        @Override
        public void onAdShow() {
            Log.d("cake", "MainActivity onAdShow");
            OnAdShow();
        }

        @Override
        public void onAdFailed() {
            Log.d("cake", "MainActivity onAdFailed");
            onShowAdDone();
        }

        @Override
        public void onAdClicked() {
            Log.d("cake", "MainActivity onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            Log.d("cake", "MainActivity onAdDismissed");
            onShowAdDone();
        }
    };

    private void doExtractTask() {
		// Does not start a second task while one exists, or any task once extraction is marked
		// done.
		if (extract_task == null && !extract_done) {
			extract_task = new ExtractTask();
			extract_task.execute(this);
		}
    }

	public class ExtractTask extends AsyncTask<Context, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Context... params) {
			Log.i("AdInstanceImpl", "ExtractTask begin");
			Context context = params[0];
			return extractObb(context);
   		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			Log.i("AdInstanceImpl", "ExtractTask onPostExecute");
			extractDone(result);
		}
	}

	private void extractDone(boolean result)
	{
		// false comes only from the catch in extractObb when no rename happened. The activity then
		// shows a storage message and closes.
		if (result)
		{
			extract_done = true;
    		StartGame();
		}
		else
		{
    		Toast.makeText(this, "存储空间不够", 3).show();  
    		finish();
		}
	}

    /**
     * Returns true when there is no main.obb asset, when the target file already exists, or when a
     * rename or copy completes. After an exception it returns whether a same-size file had already
     * been renamed into place.
     */
    private static boolean extractObb(Context context)
    {
		String packageName = context.getPackageName();

        InputStream in_packs = null;
        try {
            // An asset that cannot be opened counts as success, because there is nothing to
            // extract.
            in_packs = context.getAssets().open("main.obb");
            if (in_packs == null) {
                Log.i("lifashi", "open main.obb failed");
                return true;
            }
        } catch (Exception exception) {
            Log.i("lifashi", "open main.obb failed");
            return true;
        }

        boolean renamed = false;
        try {
            File obbDir = context.getObbDir();
            if (obbDir != null) {
                Log.i("lifashi", "obbdir dir not exists: " + obbDir.getPath());
            }

			int version_code = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			File mnt1 = Environment.getExternalStorageDirectory();
			StringBuilder pathBuilder = new StringBuilder();
			// Target directory is external storage /Android/obb/<package>. A failed mkdirs is only
			// logged, and later file operations then fail into the catch.
			pathBuilder.append(mnt1.toString()).append("/Android/obb/").append(packageName);
			File dtDir = new File(pathBuilder.toString());
			if (!dtDir.exists()) {
				Log.i("lifashi", "dir not exists: " + pathBuilder.toString());
				dtDir.mkdirs();
				dtDir = new File(pathBuilder.toString());
				if (!dtDir.exists()) {
					Log.i("lifashi", "dir create failed: " + pathBuilder.toString());
                }
			}

			StringBuilder name = new StringBuilder();
			// For versionCode 12 and package com.valmetor.princess.cake, this gives
			// main.12.com.valmetor.princess.cake.obb.
			name.append("main.").append(version_code).append(".").append(packageName).append(".obb");
			File obb_dst = new File(dtDir, name.toString());
			// An existing file with this name counts as done; its size is not checked.
			if (obb_dst.exists()) {
				Log.i("lifashi", "obb_dst exists");
				return true;
			}

			Log.i("lifashi", "obb_dst not exists: " + obb_dst.getPath());
			// available() on the asset stream is used as the asset size when matching existing
			// files.
			int num_packs = in_packs.available();
			File[] files = dtDir.listFiles();
			if (files != null && files.length > 0) {
				Log.i("lifashi", "obb_dst not exists should rename");
				// Reuse an existing file of the same size as the new obb, delete all others
				for(int i=0;i<files.length;++i) {
					if (!renamed && files[i].length() == num_packs) {
						// When the rename succeeds, the old path no longer exists, so the check
						// below skips it. Every other file in the directory is deleted.
						files[i].renameTo(obb_dst);
						Log.i("lifashi", "obb_dst rename done");
						renamed = true;
					}
					if (files[i].exists()) {
						files[i].delete();
					}
				}
			}
			if (!renamed) {
                OutputStream out = new FileOutputStream(obb_dst);
                Log.i("lifashi", "obb_dst: " + obb_dst);
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns zero or less.
                for (int read = 0; (read = in_packs.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                try {
                    out.close();
                } catch (IOException err) {
                }
			}

            return true;
        } catch (Exception e) {
			// Any failure while creating, renaming or writing files ends here, and the method
			// falls through to return renamed.
			Log.i("lifashi", "obb_dst unused4: " + e.getMessage());
        }
		return renamed;
    }
}

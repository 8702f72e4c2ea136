/*
 * Checks whether each of four fixed share apps is installed and builds plain-text ACTION_SEND
 * intents aimed at one app's package. Each tool maps to a package name in GetPackageName, and both
 * the checks and the intents go through it. Adding a tool therefore means extending the enum and
 * that switch. Callers should check installation before starting an intent, since an intent pinned
 * to an absent package finds no activity.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ShareService {
	private Activity m_context;
	public static enum ShareTool{FB,VK,Twitter,Whatsapp};
	public ShareService(Activity context)
	{
		m_context = context;
	}
	
	public boolean IsVKInstalled()
	{
		return IsToolInstalled(ShareTool.VK);
	}
	public boolean IsFBInstalled()
	{
		return IsToolInstalled(ShareTool.FB);
	}
	
	public boolean IsTwitterInstalled()
	{
		return IsToolInstalled(ShareTool.Twitter);
	}
	
	public boolean IsWhatsappInstalled()
	{
		return IsToolInstalled(ShareTool.Whatsapp);
	}
	
	public int GetAvailableShareTools()
	{
		// The result ranges from 0 to 4.
		int availableCount = 0;	
		if(IsVKInstalled()){
			availableCount++;
		}
		if(IsFBInstalled()){
			availableCount++;
		}
		if(IsTwitterInstalled()){
			availableCount++;
		}
		if(IsWhatsappInstalled()){
			availableCount++;
		}
		return availableCount;
	}
	
	public Intent GetFBIntent(String shareText)
	{
		return GetToolIntent(ShareTool.FB,shareText);
	}
	
	public Intent GetVKIntent(String shareText)
	{
		return GetToolIntent(ShareTool.VK,shareText);
	}
	
	public Intent GetTwitterIntent(String shareText)
	{
		return GetToolIntent(ShareTool.Twitter,shareText);
	}
	
	public Intent GetWhatsappIntent(String shareText)
	{
		return GetToolIntent(ShareTool.Whatsapp,shareText);
	}
	
	private Intent GetToolIntent(ShareTool tool, String shareText)
	{
		Intent share = new Intent(Intent.ACTION_SEND); 
	    // Setting the package sends straight to that app instead of showing a chooser.
	    share.setPackage(GetPackageName(tool)); 
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, shareText);
	    return share;
	}

	private String GetPackageName(ShareTool tool)
	{
		switch(tool)
		{
		case FB:
			return "com.facebook.katana";
		case VK:
			return  "com.vkontakte.android";
		case Twitter:
			return "com.twitter.android";
		case Whatsapp:
			return "com.whatsapp";
		}
		// Java needs a return after the switch; no current enum value reaches it.
		return "com.facebook.katana";  
	}

	public boolean IsAppInstalled(String uri) {
		   PackageManager pm = m_context.getPackageManager();
		   boolean app_installed = false;
		   try {
		      // getApplicationInfo throws NameNotFoundException when the package is absent, which
		      // is how false is reached.
		      pm.getApplicationInfo(uri, 0 );
		      app_installed = true;
		   }
		   catch ( PackageManager.NameNotFoundException e ) {
		      app_installed = false;
		   }
		   return app_installed ;
		}
	
	private boolean IsToolInstalled(ShareTool tool)
	{
		return IsAppInstalled(GetPackageName(tool));
	}
}

/*
 * Acts as a singleton hub that the host activity forwards its lifecycle calls to, and keeps that
 * activity for every helper here. onCreate stores the activity, reads the game code from the
 * "nmconfiguration" XML resource, registers a storage mount receiver and starts the local push,
 * indicator, ad and system modules. onPause, onResume and onDestroy switch the button backlight
 * and pass the call on to the security and ad modules. All name-based resource lookups resolve
 * against the stored activity, so onCreate must run before any of them. A storage check on resume
 * and on unmount raises an exit alert that a later mount dismisses through the shared
 * m_alertDialog field.
 */
package bp.nmscenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import bp.admodule.AdInterface;
import bp.googleplayservice.BpGooglePlayService;
import bp.indicator.BpIndicatorManager;
import bp.localpush.BpLocalPush;
import bp.nmssecurity.BpNMSSecurity;
import bp.system.BpSystem;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class BpNMSCenter {
    /**
     * Created lazily by the first GetInstance call.
     */
    private static BpNMSCenter  m_pInstance  = null;

    public static BpNMSCenter GetInstance(){
        if( m_pInstance == null ){
            m_pInstance = new BpNMSCenter();
        }
        return m_pInstance;
    }

	/**
	 * Set only in onCreate; the resource helpers, the backlight code and the alert builder all
	 * dereference it.
	 */
	private Activity m_baseActivity         	= null;
    /**
     * Gates both DebugLog and ErrorLog.
     */
    private boolean  m_bLogEnable            	= true;
    /**
     * Filled by ParseConfigurationXML from the text inside a gameCode element; stays null if the
     * resource has none.
     */
    private String   m_sGameCode            	= null;
    /**
     * Holds the alert currently on screen; while it is non-null AlertPopup shows nothing new, and
     * it is cleared by the non-exit confirm button or by a mount broadcast.
     */
    private AlertDialog m_alertDialog         	= null;

    /**
     * A mount dismisses and clears any open alert; an unmount runs the storage check again. Shared
     * and removed broadcasts are registered too, but they match neither branch here and do
     * nothing.
     */
    private BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (m_alertDialog != null) {
                    m_alertDialog.dismiss();
                    m_alertDialog = null;
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                checkSDCardMountState();
            }
        }
    };

    public Activity  GetBaseActivity()				{return m_baseActivity;}
    public String    GetGameCode()					{return m_sGameCode;}

    public void onCreate(Activity activity, Class<?> cls){
    	m_baseActivity = 	activity;

        // GetResXML resolves through m_baseActivity, so the assignment above must happen first.
        XmlResourceParser xml = GetResXML("nmconfiguration");
        ParseConfigurationXML(xml);
        xml.close();
        BpLocalPush.GetInstance().SetLocalNotificationReceiverClass(cls);

        IntentFilter filterForSDCard = new IntentFilter();
        filterForSDCard.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filterForSDCard.addAction(Intent.ACTION_MEDIA_SHARED);
        filterForSDCard.addAction(Intent.ACTION_MEDIA_REMOVED);
        filterForSDCard.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry file: URIs, and a filter with no data scheme would not match
        // them.
        filterForSDCard.addDataScheme("file");
        activity.registerReceiver(mMountReceiver, filterForSDCard);

        // Called only so the indicator singleton gets created.
        BpIndicatorManager.GetInstance();
        AdInterface.OnCreate( m_baseActivity );
        BpSystem.GetInstance().OnCreate( m_baseActivity );

    }

    public void onActivityResult(Activity activity, int nRequestCode, int nResultCode, Intent intentData){
        BpGooglePlayService.GetInstance().onActivityResult(activity, nRequestCode, nResultCode, intentData);
    }

    public void onPause(){
        SetButtonBacklight( false );
        BpNMSSecurity.onPause();
        AdInterface.OnPause(m_baseActivity);
    }

    public void onResume(){
        SetButtonBacklight( true );
        BpNMSSecurity.onResume();
        // Checking on every resume raises the alert if storage went away while the activity was
        // paused.
        checkSDCardMountState();
        AdInterface.OnResume(m_baseActivity);
    }

    /**
     * Also runs from the exit alert before finish, so the second call finds the receiver gone.
     */
    public void onDestroy(){
        SetButtonBacklight( false );
        try {
            m_baseActivity.unregisterReceiver(mMountReceiver);
        } catch (IllegalArgumentException alreadyUnregistered) {
        }
    }

    /**
     * Returns true when at least one activity can handle the intent as a default action; callers
     * check this before startActivity so that an intent with no handler is never launched.
     */
    public static boolean isAvailableIntent(Intent intent){
        List<ResolveInfo> list = UnityPlayer.currentActivity.getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list != null && list.size() > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists, and the Get*
     * helpers below then hand that 0 to Resources, which throws NotFoundException.
     */
    public static int GetResID(String sKey, String sType){
        return GetInstance().GetBaseActivity().getResources().getIdentifier(sKey, sType, GetInstance().GetBaseActivity().getPackageName());
    }

    public static String GetResString(String sKey){
        return GetInstance().GetBaseActivity().getResources().getString(GetResID(sKey, "string"));
    }

    public static Drawable GetResDrawable(String sKey){
        return GetInstance().GetBaseActivity().getResources().getDrawable(GetResID(sKey, "drawable"));
    }

    public static XmlResourceParser GetResXML(String sKey){
        return GetInstance().GetBaseActivity().getResources().getXml(GetResID(sKey, "xml"));
    }

    /**
     * Runs on the UI thread, and the call is dropped while another alert is open. The dialog
     * cannot be cancelled with the back key. With bExit, confirming runs onDestroy and then
     * finishes the activity; otherwise confirming only clears m_alertDialog so a later alert can
     * appear.
     */
    public void AlertPopup(final String sTitle, final String sExitMsg, final boolean bExit) {
        m_baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BpNMSCenter.GetInstance().GetBaseActivity());
                    builder.setMessage(sExitMsg).setCancelable(false);
                    if (bExit) {
                        builder.setPositiveButton(GetResString("bpdialog_Confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onDestroy();
                                BpNMSCenter.GetInstance().GetBaseActivity().finish();
                            }
                        });
                    } else {
                        builder.setPositiveButton(GetResString("bpdialog_Confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                m_alertDialog = null;

                            }
                        });
                    }
                    m_alertDialog = builder.create();
                    // The title is set on the created dialog instead of on the builder.
                    m_alertDialog.setTitle(sTitle);
                    m_alertDialog.show();
                }
            }
        });
    }

    public void DebugLog(String sTag, String sValue){
        if (m_bLogEnable) {
            Log.d("KDM " + sTag, "KDM " + sValue);
        }
    }

    public void ErrorLog(String sTag, String sValue){
        if ( m_bLogEnable ) {
            Log.e("KDM " + sTag, "KDM " + sValue);
        }
    }

    /**
     * true sets buttonBrightness to 0 so the key lights go off during play; false hands brightness
     * back to the system. The change only takes effect once the attributes are written back with
     * setAttributes.
     */
    private void SetButtonBacklight(boolean bInGame){
        Window win = m_baseActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (bInGame) winParams.buttonBrightness = 0.f;
        else winParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        win.setAttributes(winParams);
    }

    /**
     * Walks the parser events and remembers the name of the latest start tag, then stores any text
     * event met while that name is gameCode. For example,
     * <config><gameCode>ABC</gameCode></config> sets m_sGameCode to "ABC". A parse error is
     * printed and keeps whatever was stored before it.
     */
    private void ParseConfigurationXML(XmlResourceParser xml) {
        if(xml != null) {
            try {
                int eventType = xml.getEventType();
                String sKey = null;

                while(XmlResourceParser.END_DOCUMENT != eventType)
                {
                    if (XmlResourceParser.START_TAG == eventType)
                    {
                        sKey = xml.getName();
                    }
                    else if (XmlResourceParser.TEXT == eventType)
                    {
                        if (sKey.equals("gameCode")) {
                            m_sGameCode = xml.getText();
                        }
                    }

                    eventType = xml.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IsEnableToAccessSDCard comes from the system module; when it reports false, the alert opens
     * in exit mode, so its confirm button closes the activity.
     */
    private void checkSDCardMountState() {
        if (!BpSystem.GetInstance().IsEnableToAccessSDCard(true)) {
            AlertPopup(GetResString("bpsystem_DiskUnmount_Alert"), GetResString("bpsystem_DiskUnmount_problem"), true);
        }
    }
}

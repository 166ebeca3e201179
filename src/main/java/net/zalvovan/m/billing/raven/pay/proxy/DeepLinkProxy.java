/*
 * Receives nmiap deep links, picks a segment through SegmentFactory from the URI host and runs it.
 * It answers either by launching a reply link of the form
 * nm<gameCode>://<callbackUri>?resultCode=..&resultMsg=.. or, for a GAME_CALLBACK result, by
 * passing the transaction data to the game through IAP or NativeProxy. Purchase links run on this
 * activity behind a static in-progress flag and a non-cancelable loading dialog, which allows only
 * one purchase at a time. Other hosts finish the activity at once and run their segment in an
 * AsyncTask with the application context. sendDeepLink finishes the activity whenever mActivity is
 * still set.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Map;

import net.zalvovan.m.billing.raven.ext.NativeProxy;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

/**
 * - Deeplink Callback Activity (for deeplink callback)
 *    intent data의 host 로 처리할 segment를 구분한다.
 *  예)
 *  action="android.intent.action.VIEW" data="nmiap://purchase"
 */
public class DeepLinkProxy extends Activity
{
    private static final String TAG = "DeepLinkProxy";

    /**
     * The flag is static, so it is shared by every DeepLinkProxy instance; a second purchase link
     * that arrives while one is running is refused. flagEndProgress clears it.
     */
    private static boolean mInProgress = false;

    /**
     * The dialog is static and is tied to the activity that was passed to flagStartProgress.
     */
    private static ProgressDialog mLoading = null;
    private Activity mActivity = null;

    /**
     * Returns true only for the caller that claims the flag. If building the dialog fails, the
     * flag stays set and true is still returned.
     */
    private static synchronized boolean flagStartProgress(final Activity activity)
    {
        if(mInProgress == false)
        {
            mInProgress = true;

            try
            {
                Utility.setActivityBackgroundColor(activity, Color.LTGRAY);

                mLoading = new ProgressDialog(activity);
                mLoading.setTitle(null);
                mLoading.setMessage("Loading...");
                mLoading.setIndeterminate(true);
                // The dialog cannot be cancelled, and onBackPressed is empty, so the user cannot
                // back out while a purchase runs.
                mLoading.setCancelable(false);
                mLoading.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    private static synchronized void flagEndProgress()
    {
        // The flag is cleared before the dialog is dismissed. A second call, as happens when the
        // callback fires and onDestroy runs later, finds the dialog no longer showing and only
        // clears the flag.
        mInProgress = false;
        if(mLoading != null && mLoading.isShowing())
        {
            IAP.logIAP(TAG, "Dialog Dismiss.");
            mLoading.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        IAP.logIAP(TAG, "DeepLinkProxy onCreate");
        super.onCreate(savedInstanceState);

        // sendDeepLink's finally block finishes the activity through this field. It is nulled on
        // the background path, where the activity has already been finished.
        mActivity = this;

        final Intent intent = getIntent();

        //1. url 유효성 체크 : scheme, host 확인
        if(!checkIntentData(intent))
        {
            // 유효성 체크 실패시, 실패 콜백
            sendDeepLink(intent.getData(), new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
        }
        else
        {
            if(intent.getData().getHost().equalsIgnoreCase("purchase"))
            {
                // 구매 처리일 경우 Async 처리 하지 않는다.
                segmentProcess(intent.getData());
            }
            else
            {
                // Activity를 종료하고 segment 처리는 AsyncTask에서 수행
                finish();
                mActivity = null;
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        segmentProcess(intent.getData());
                        return null;
                    }
                };
                task.execute();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This also releases the purchase flag when the activity is destroyed before the segment
        // callback arrives, so a later purchase link is not refused.
        flagEndProgress();
        IAP.logIAP(TAG, "DeepLinkProxy onDestroy");
    }

    @Override
    public void onBackPressed() {

    }

    private boolean checkIntentData(Intent intent)
    {
        IAP.logIAP(TAG, "receive uri : " + intent.getData().toString());

        // The scheme only has to contain "nmiap" ignoring case, so "NMIAP" passes as well. The
        // host must be non-empty because it selects the segment.
        return intent != null
                && !Utility.isEmpty(intent.getScheme()) && intent.getScheme().toLowerCase().contains("nmiap")
                && intent.getData() != null
                && !Utility.isEmpty(intent.getData().getHost());
    }

    /**
     * Any dead end (an unknown host, params that cannot be parsed, or a null object from
     * convertQueryToObject) falls through to a PARAMETER_INVALIDATE reply built from the incoming
     * link.
     */
    private void segmentProcess(Uri uri)
    {
        ISegment segment = SegmentFactory.newInstance(uri.getHost());
        if(segment != null)
        {
            final Map<String, String> params = segment.getQueryParameters(uri);

            if(params != null)
            {
                // 모든 쿼리 파라미터 체크는 개별 Segment에서 하기로 한다.
                Object objectData = segment.convertQueryToObject(params);
                if(objectData != null)
                {
                    if(uri.getHost().equalsIgnoreCase("purchase"))
                    {
                        // A refused second purchase still gets a reply built from its own params,
                        // and sendDeepLink finishes this activity.
                        if(!flagStartProgress(this))
                        {
                            IAP.logIAP(TAG, "still in progress some skulist request.");
                            sendDeepLink(params, new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some purchase request."), null);
                            return;
                        }

                        // The callback releases the purchase flag before replying, so a new
                        // purchase link can be accepted once the reply goes out.
                        segment.execute(this, objectData, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> outParam) {
                                flagEndProgress();
                                sendDeepLink(params, result, outParam);
                            }
                        });
                    }
                    else
                    {
                        // The application context is used because the activity has already been
                        // finished on this path.
                        segment.execute(getApplicationContext(), objectData, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> outParam) {
                                sendDeepLink(params, result, outParam);
                            }
                        });
                    }
                    // Returning here prevents the failure reply below from also being sent.
                    return;
                }
            }
        }

        // segment 처리 실패한 경우
        sendDeepLink(uri, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
    }

    private void sendDeepLink(Uri uri, IAPResult result)
    {
        // Parsing the link with BaseSegment lets a failure reply still find gameCode and
        // callbackUri in the incoming link.
        BaseSegment baseSegment = new BaseSegment();
        Map<String, String> params = baseSegment.getQueryParameters(uri);

        sendDeepLink(params, result, null);
    }

    private void sendDeepLink(Map<String, String> params, IAPResult result, Map<String, String> outParam)
    {
        try
        {
            // A GAME_CALLBACK result sends no reply link. From PurchaseSegment this result arrives
            // only with outParam holding transactionData.
            if(result.getResponse() == IAPResult.IAPResponse.GAME_CALLBACK.getResponse())
            {
                // 게임에 구매 시작 callback 처리
                if(Utility.isAndroidNative())
                {
                    IAP.logIAP(TAG, "Android Native PUP");
                    IAP.onStartPurchase(new PurchaseStartData(outParam.get("transactionData")));
                }
                else
                {
                    IAP.logIAP(TAG, "Unity PUP");
                    NativeProxy.onStartPurchaseDelegate(new PurchaseStartData(outParam.get("transactionData")));
                }
            }
            else
            {
                // deeplink 콜백 처리
                // 구매 시작시 들어온 callbackUri, gameCode 형태 그대로 돌려줌

                String gameCode = params.get("gameCode");
                String cbUri = params.get("callbackUri");

                // If either value is missing, no reply is sent and the failure is only logged; the
                // finally block still finishes the activity.
                if(!Utility.isEmpty(gameCode) && !Utility.isEmpty(cbUri))
                {
                    // nm{{게임코드}}://{{callbackUri}}?resultCode={{결제결과}}&resultMsg={{결과메세지}}[&{{customParamA}}=a1&{{customParamB}}=b1……]

                    Uri.Builder builder = new Uri.Builder();
                    // For example, gameCode "abc" gives the scheme "nmabc".
                    builder.scheme("nm" + gameCode);
                    builder = setCallbackUri(builder, cbUri);
                    builder.appendQueryParameter("resultCode", Integer.toString(result.getResponse()));
                    builder.appendQueryParameter("resultMsg", result.getMessage());

                    if(outParam != null && outParam.size() > 0)
                    {
                        // Out params such as transactionData are appended after resultCode and
                        // resultMsg.
                        for ( String key : outParam.keySet() )
                        {
                            builder.appendQueryParameter(key, outParam.get(key));
                        }
                    }

                    Uri sendUri = builder.build();
                    IAP.logIAP(TAG, "sendDeepLink : " + sendUri.toString());

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The reply is opened in a new task rather than stacked on this proxy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(sendUri);
                    startActivity(intent);
                }
                else
                {
                    IAP.logIAP(TAG, "sendDeepLink fail : invalid params");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // This is null on the background path, where the activity was finished in onCreate.
            if(mActivity != null)
            {
                IAP.logIAP(TAG, "finish DeepLinkProxy Activity : " + mActivity.isFinishing() );
                mActivity.finish();
            }
        }
    }

    /**
     * Splits at the first slash. "shop/result/ok" gives authority "shop" and path "result/ok".
     * "/ok" skips the empty authority and sets path "ok". "shop/" sets only the authority. Text
     * with no slash becomes the whole authority.
     */
    private Uri.Builder setCallbackUri(Uri.Builder builder, String cbUri)
    {
        if(cbUri.contains("/"))
        {
            //Authority 와 Path 구분 자로 나눈다.
            String authority = cbUri.substring(0, cbUri.indexOf('/'));
            String path = cbUri.substring(cbUri.indexOf('/') + 1, cbUri.length());

            if(!Utility.isEmpty(authority)) builder.authority(authority);
            if(!Utility.isEmpty(path))      builder.path(path);
        }
        else
        {
            // Authority 만 있는 상태기 때문에 Authority 설정
            builder.authority(cbUri);
        }

        return builder;
    }
}

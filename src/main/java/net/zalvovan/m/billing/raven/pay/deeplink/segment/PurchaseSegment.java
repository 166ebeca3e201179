/*
 * Turns the query parameters of a purchase deep link into a TransactionData and runs that purchase
 * through PayTransaction, reporting one outcome through OnSegmentCallback. convertQueryToObject
 * accepts only links whose five required keys are present and non-empty, and returns null
 * otherwise. execute chains three asynchronous steps through nested OnPayCallbacks: a
 * remaining-item flow before paying, the pay flow, and a second remaining-item flow only when the
 * pay step signals a verification error. Each execute call builds its own PayEnvironment and
 * PayTransaction, so no state is shared between calls.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PurchaseSegment extends BaseSegment implements ISegment
{
    private static final String TAG = "PurchaseSegment";

    @Override
    public Map<String, String> getQueryParameters(Uri uri)
    {
        return super.getQueryParameters(uri);
    }

    @Override
    public Object convertQueryToObject(Map<String, String> params)
    {
        // A null return rejects the link; DeepLinkProxy then answers with PARAMETER_INVALIDATE.
        TransactionData data = null;

        // Works on a copy so that removing the known keys leaves the caller's map intact;
        // DeepLinkProxy later reads gameCode and callbackUri from that map to build the reply
        // link.
        Map<String, String> reserved = new HashMap(params);

        // containsKey still passes a key whose value is empty, so the isEmpty checks below are
        // also required.
        if(reserved.containsKey("storeType") && reserved.containsKey("gameCode")
                && reserved.containsKey("productCode")  && reserved.containsKey("playerId")
                && reserved.containsKey("callbackUri"))
        {
            String storeType  = reserved.remove("storeType");
            String gameCode   = reserved.remove("gameCode");
            String productCode= reserved.remove("productCode");
            String playerId   = reserved.remove("playerId");
            String callbackUri= reserved.remove("callbackUri");
            // worldId is optional; remove returns null when it is absent, and the isEmpty check
            // below skips it.
            String worldId    = reserved.remove("worldId");

            if(!Utility.isEmpty(storeType) && !Utility.isEmpty(gameCode) &&
                    !Utility.isEmpty(productCode) && !Utility.isEmpty(playerId) &&
                    !Utility.isEmpty(callbackUri))
            {
                data = new TransactionData(storeType, gameCode, playerId);
                data.setItemId(productCode);
                data.setModeFlag("DL");

                if(!Utility.isEmpty(worldId)) data.setWorldId(worldId);
                // Any keys left over are kept as JSON. For example, a link with the five required
                // keys plus foo=1 yields reserved holding only foo, because the known keys were
                // removed above.
                if(reserved.size() > 0) data.addParam("reserved", Utility.mapToJsonString(reserved));

            }
        }

        return data;
    }

    @Override
    public void execute(final Object objectParam, final Object objectData, final Map<String, String> params, final OnSegmentCallback callback)
    {
        if(objectData == null || !(objectData instanceof TransactionData))
        {
            // The INITIALIZE_FAIL result carries no out params.
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need TransactionData object."), null);
            return;
        }

        // objectParam must be an Activity, and DeepLinkProxy passes itself for the purchase host.
        // This cast sits outside the try block.
        final Activity activity = (Activity) objectParam;
        final TransactionData transactionData = (TransactionData) objectData;
        final PayTransaction payTransaction = PayTransaction.newInstance(getEnvironmentConfig(activity));

        try {
            // 1. 결제 전 미처리 건 처리
            payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
                @Override
                public void onPay(IAPResult result, int requestCode, String data) {
                    // The outcome of the first remaining-item flow is only logged, and the
                    // purchase goes ahead whatever it was.
                    IAP.logIAP(TAG, "previous remain : " + result.getResponse() + ", " + result.getMessage());

                    // 2. 결제 처리
                    payTransaction.startPayFlow(activity, transactionData, new OnPayCallback() {
                        @Override
                        public void onPay(final IAPResult result, int requestCode, String data) {
                            // This branch tests the requestCode argument, while the game-callback
                            // branch below tests the result's response code.
                            if (requestCode == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
                                // 3. 결제 후 미처리 건 처리
                                payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
                                    @Override
                                    public void onPay(IAPResult remainResult, int requestCode, String data) {
                                        // 구매 후 복원된 아이템 수를 확인한다.
                                        try {
                                            // data is read as the number of restored items. "2"
                                            // reports remainResult, while "0", an empty value or a
                                            // non-numeric value falls through to the earlier pay
                                            // result. A parse failure is caught by the catch
                                            // below.
                                            if (remainResult.isSuccess() && !Utility.isEmpty(data) && Integer.parseInt(data) > 0) {
                                                // 복원된 경우 딥링크 성공 콜백
                                                callback.onSegment(remainResult, null);
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // 실패인 경우 이전 콜백 실패 전달
                                        callback.onSegment(result, null);
                                    }
                                });
                            } else if (result.getResponse() == IAPResult.IAPResponse.GAME_CALLBACK.getResponse() && !Utility.isEmpty(data)) {
                                // 게임에 transactionData 전달
                                Map<String, String> outParams = new HashMap();
                                // DeepLinkProxy reads this key to build the PurchaseStartData it
                                // hands to the game.
                                outParams.put("transactionData", data);
                                callback.onSegment(result, outParams);
                            } else {
                                // etc. error
                                callback.onSegment(result, null);
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception thrown while starting the first flow becomes an EXCEPTION_OCCURE result
            // with no out params.
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
        }
    }
    public PayEnvironment getEnvironmentConfig(Context context)
    {
        return new PayEnvironment.Builder().build(context);
    }

}

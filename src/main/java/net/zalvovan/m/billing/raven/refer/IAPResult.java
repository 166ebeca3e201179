/*
 * The outcome of a billing step, held as a numeric code and a message. The IAPResponse constants
 * give the standard pairs, and the int constructor allows any other pair. Success is judged by the
 * code alone, so a result built from 0 counts as success whatever its message.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPResult
{
    public enum IAPResponse
    {
        SUCCESS(0, "Success"),
        NOT_PAID(1, "No payment was made"),
        PARAMETER_INVALIDATE(2, "Invalid parameters"),
        INITIALIZE_FAIL(3, "Initialization failed"),
        GAME_CALLBACK(4, "Purchase handed to the game"),
        BILL_VERIFY_ERROR(5, "Bill verification failed"),
        EXCEPTION_OCCURE(6, "An exception occurred");

        private final int mResponse;
        private final String mMessage;

        IAPResponse(int response, String message)
        {
            mResponse = response;
            mMessage = message;
        }

        public int getResponse()
        {
            return mResponse;
        }
    }

    private final int mResponse;
    private final String mMessage;

    public IAPResult(IAPResponse response)
    {
        // The constant's code and message are copied into the result's own fields.
        this(response.mResponse, response.mMessage);
    }

    public IAPResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IAPResponse.SUCCESS.mResponse;
    }
}

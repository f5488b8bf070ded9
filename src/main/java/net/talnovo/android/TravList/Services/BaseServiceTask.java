package net.talnovo.android.TravList.Services;

import android.content.Context;

/**
 * Base of the add-trip search tasks (flights, hotels): posts the subclass' form parameters to its
 * URL and hands the answer to onResult, with the progress dialog, cancelling and error display of
 * {@link ServerRequestTask}.
 */
public abstract class BaseServiceTask extends ServerRequestTask {

    /**
     * Only passes on the context and the message shown while the request runs.
     */
    public BaseServiceTask(Context context, String loadingMessage) {
        super(context, loadingMessage);
    }
}

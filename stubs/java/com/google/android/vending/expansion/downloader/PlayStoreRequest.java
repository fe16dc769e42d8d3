/*
 * Stand-in for Google Play's expansion-file download service, the store that hands the OBB file
 * only to a licensed install. A store and licence check stays in force here: the request is
 * always refused, there is no way to make it succeed and no key.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class PlayStoreRequest
{
    /** Answer: Google Play did not authorise the download. */
    public static final int REFUSED_NOT_AUTHORISED = 1;

    /** Asks Google Play for the expansion file fileName; the answer is always a refusal. */
    public static int askForFile(Context ctx, String fileName)
    {
        return REFUSED_NOT_AUTHORISED;
    }
}

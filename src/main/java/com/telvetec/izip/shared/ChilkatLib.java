/*
 * Loads the chilkatzip native library on class load and returns CkZip objects after
 * UnlockComponent, whose result is only logged.
 */
package com.telvetec.izip.shared;

import android.util.Log;

import com.chilkatsoft.CkZip;

public class ChilkatLib  {

    static {
        System.loadLibrary("chilkatzip");
    }

    public static CkZip getCkZip() {
        CkZip zip = new CkZip();

        boolean completed = zip.UnlockComponent(Constants.CHILKAT_LISCENSE);
        Log.d("test", "" + completed);
        return zip;
    }
};

/*
 * Application subclass that records its instance in onCreate for static access and builds the
 * lexicon from the br.dat asset on request.
 */
package com.zenlevan.cacapalavras;

import android.app.Application;

import java.io.DataInputStream;
import java.io.IOException;

public class WordSearchApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public static final String TAG = "WordSearchApplication";

    private static WordSearchApplication mInstance;

    private static Lexicon lexicon;

    /**
     * Reads the asset again on each call and replaces the static lexicon; returns null if opening
     * or reading fails.
     */
    public Lexicon getLexicon() {
        try {
            DataInputStream inputStream = new DataInputStream(getAssets().open("br.dat"));
            lexicon = new Lexicon(inputStream);
            inputStream.close();
            return lexicon;
        } catch (IOException e) {
            return null;
        }

    }

    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized WordSearchApplication getInstance() {
        return mInstance;
    }

}

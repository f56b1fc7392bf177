/*
 * Runs one word-search game screen: it hosts the grid view and a word list beside it, shows a
 * banner ad and reacts to callbacks from the grid. onResume looks up the grid and list views,
 * attaches the two listeners and starts a game, and the grid-ready callback redraws the list and
 * hides the loading spinner created in onCreate. Each found word clears the saved grid from
 * default shared preferences, may trigger an interstitial ad and redraws the list. A completed
 * grid also opens a popup offering a return to the menu or a new game, while onPause writes the
 * grid dump back under the same "grid" key.
 */
package com.zenlevan.cacapalavras;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity {

    /**
     * Interstitial unit used by both ad loads in the found-word listener.
     */
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private GridView gridView;
    private RelativeLayout wordsList;
    private AdView adView;
    private LinearLayout parent;
    private InterstitialAd interstitial;
    /**
     * Reassigned each time a grid is completed and read only by onDestroy.
     */
    private PopupWindow completionPopup;
    /**
     * Counts found words since the last interstitial; it is reset to 0 on reaching 27, so between
     * callbacks it stays in 0..26.
     */
    private int nbFoundWord = 0;

    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Fires when the grid has finished building; it refreshes the word list and hides the spinner
     * shown by onCreate or startNewGame.
     */
    private GridView.OnGridReadyListener gridViewGridReadyListener = new GridView.OnGridReadyListener() {
        public void onGridReady() {
            displayGrid();
            if (progress != null) {
                progress.dismiss();
            }
        }
    };

    /**
     * Called by the grid each time the player finds a word.
     */
    private GridView.OnWordFoundListener gridViewWordFoundListener = new GridView.OnWordFoundListener() {
        public void onWordFound(Word word, int color) {
            nbFoundWord++;
            // Every 27th found word loads an interstitial and shows it as soon as it arrives, so
            // the 27th, 54th and 81st words each trigger one; the load is asynchronous, so the
            // show happens after this method returns.
            if (nbFoundWord % 27 == 0) {

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainActivity.this,INTERSTITIAL_AD_UNIT_ID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);

                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                interstitialAd.show(MainActivity.this);
                                super.onAdLoaded(interstitialAd);
                            }
                        });
                // After the reset, the modulo test above fires again only after 27 more found
                // words.
                nbFoundWord  = 0;
            }

            // Any saved grid is discarded as soon as a word is found; onPause writes a fresh dump
            // if the grid can be saved, and commit() writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("grid").commit();

            // This test is independent of the 27-word test, so both interstitial loads can start
            // on the same found word.
            if (gridView.isComplete()) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainActivity.this,INTERSTITIAL_AD_UNIT_ID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);

                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                interstitialAd.show(MainActivity.this);
                                super.onAdLoaded(interstitialAd);
                            }
                        });

                // Inflated without a parent because the PopupWindow becomes its container.
                View popupView = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_dialog_layout, null);

                final PopupWindow popup = new PopupWindow(MainActivity.this);



                // The popup needs a view from this activity's window to anchor to.
                RelativeLayout relativeLayout = findViewById(R.id.backgroundView) ;

                Display display = getWindowManager().getDefaultDisplay(); // deprecated

                int width = display.getWidth();  // deprecated

                // The popup spans the display width minus 20 px and a quarter of its height; on a
                // 1080x1920 display that is 1060x480 px.
                int height = display.getHeight() / 4;


                popup.setHeight(height);

                popup.setWidth(width - 20);


                popup.setContentView(popupView);

                // Centered on screen, then shifted 80 px downward.
                popup.showAtLocation(relativeLayout, Gravity.CENTER, 0, 80);
                // Stored so onDestroy can dismiss it if the activity ends while it is open.
                completionPopup = popup;


                View returnToMenuButton = popupView.findViewById(R.id.return_to_menu);

                // Opens the menu activity and finishes this one, which removes the finished game
                // from the back stack.
                returnToMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                        startActivity(intent);
                        finish();
                        popup.dismiss();
                    }
                });

                // This button dismisses the popup and starts a new game.
                View newGameButton = popupView.findViewById(R.id.button_dissmis);

                newGameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        popup.dismiss();
                        startNewGame();
                    }
                });

                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("grid").commit();

            }
            // Runs for every found word, whether or not the grid is complete, so the new word
            // moves into the struck-through group.
            displayWordsList();
        }
    };

    /**
     * Grid readiness only requires rebuilding the word list from the grid's current words.
     */
    private void displayGrid() {
        displayWordsList();

    }

    /**
     * Loading spinner shared by onCreate, startNewGame and the grid-ready listener; it is created
     * once in onCreate and shown again for each new game.
     */
    ProgressDialog progress;

    /**
     * Sets up the layout, the screen-on flag, the banner ad and the spinner, and leaves view
     * lookup and game start to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // keep the screen on while playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adView = new AdView(MainActivity.this);
        // The smart banner size follows the screen width; the view is built in code and added to
        // the container after its load request starts.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);

        parent = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        parent.addView(adView);

        progress = new ProgressDialog(this);
        progress.setMessage("Inicializar...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Shown before any game exists and dismissed when the grid reports ready.
        progress.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles four menu actions; each handled branch breaks and falls through to the superclass
     * call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_rate:
                // Tries the store app's market: URI first; if no app handles it, the
                // ActivityNotFoundException branch opens the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.action_recommand:
                // Shares a plain-text message made from two string resources and this package's
                // store link, through a chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getResources().getString(R.string.pub_label)
                                + " "
                                + getResources().getString(R.string.app_name)
                                + "!! : \n"
                                + "https://play.google.com/store/apps/details?id="
                                + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getString(R.string.pub_share)));
                break;
            case R.id.action_others:
                // uri and intent are the variables declared in the rate case, because switch cases
                // share one scope; the same market-then-web fallback follows.
                uri = Uri
                        .parse("market://search?q=pub:EveryDay-Apps");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:EveryDay-Apps")));
                }
                break;
            case R.id.refresh_menu:
                // Asks for confirmation and cannot be dismissed by back or outside taps; only Yes
                // discards the saved grid and starts a new game.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.new_game_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("grid").commit();
                                startNewGame();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from scratch, with unfound words first in white and then found words
     * struck through in grey, as TextViews whose RelativeLayout rules point at view ids counted
     * from 100. It needs gridView and wordsList, which onResume sets.
     */
    private void displayWordsList() {
        wordsList.removeAllViews();

        // Converts 3 dp and 2 dp to pixels with rounding; at density 2.0 this gives (int) 6.5 = 6
        // px and (int) 4.5 = 4 px.
        final int paddingLeftRightPx = (int) ((3 * getResources().getDisplayMetrics().density) + 0.5f);
        final int paddingTopBottomPx = (int) ((2 * getResources().getDisplayMetrics().density) + 0.5f);

        RelativeLayout.LayoutParams params;

        // A scrollable word list is laid out as a single column, otherwise as two rows
        if (findViewById(R.id.words) instanceof ScrollView) {
            // Each view is pinned to the right edge below the previous one, and ids keep counting
            // through both loops, so found words continue the same column under the unfound ones.
            TextView textViewPrevious = null;
            int textViewId = 100;

            // Words not yet found
            for (Word word : gridView.getWords()) {
                if (!word.found) {
                    TextView textView = new TextView(this);
                    textView.setTextSize(15);
                    textView.setText(word.toString());
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(paddingLeftRightPx, paddingTopBottomPx, paddingLeftRightPx, paddingTopBottomPx);
                    textView.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Id 100 marks the first view placed, whichever loop places it, and only that
                    // view anchors to the top.
                    if (textViewId == 100) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        textView.setLayoutParams(params);

                        textView.setId(textViewId);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // RelativeLayout rules refer to ids, so each view gets its id before the
                        // next view points at it.
                        params.addRule(RelativeLayout.BELOW, textViewPrevious.getId());
                        textView.setLayoutParams(params);

                        textView.setId(textViewId);
                    }

                    wordsList.addView(textView);
                    textViewId++;
                    textViewPrevious = textView;
                }
            }

            // Words found
            for (Word word : gridView.getWords()) {
                if (word.found) {
                    TextView textView = new TextView(this);
                    textView.setTextSize(15);
                    textView.setText(word.toString());
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(paddingLeftRightPx, paddingTopBottomPx, paddingLeftRightPx, paddingTopBottomPx);
                    // Strike-through is OR-ed into the existing paint flags so the other flags are
                    // kept.
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setTextColor(Color.argb(0xFF, 0x46, 0x46, 0x46));

                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    if (textViewId == 100) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        textView.setLayoutParams(params);

                        textView.setId(textViewId);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.BELOW, textViewPrevious.getId());
                        textView.setLayoutParams(params);

                        textView.setId(textViewId);
                    }

                    wordsList.addView(textView);
                    textViewId++;
                    textViewPrevious = textView;
                }
            }
        } else {
            // Two-row layout: textView1 is the newest view on the top row and textView2 the newest
            // on the bottom row.
            TextView textView1 = null;
            TextView textView2 = null;

            int textViewId = 100;

            // Words not yet found
            for (Word word : gridView.getWords()) {
                if (word.found) continue;

                TextView textView = new TextView(this);
                textView.setTextSize(15);
                textView.setText(word.toString());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeftRightPx, paddingTopBottomPx, paddingLeftRightPx, paddingTopBottomPx);
                textView.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Ids alternate rows, even on top and odd below; for five words, 100 is top-left,
                // 101 is under it, 102 is right of 100, 103 is right of 101 and below 102, and 104
                // is right of 102.
                if (textViewId == 100) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textView.setLayoutParams(params);
                    textView.setId(textViewId);
                    textView1 = textView;
                } else if (textViewId == 101) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.BELOW, 100);
                    textView.setLayoutParams(params);
                    textView.setId(textViewId);
                    textView2 = textView;
                } else {
                    if (textViewId % 2 == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.RIGHT_OF, textView1.getId());
                        textView.setLayoutParams(params);
                        textView.setId(textViewId);
                        textView1 = textView;
                    } else {
                        // Goes below the newest top-row view, which took the previous even id.
                        params.addRule(RelativeLayout.BELOW, textView1.getId());
                        params.addRule(RelativeLayout.RIGHT_OF, textView2.getId());
                        textView.setLayoutParams(params);
                        textView.setId(textViewId);
                        textView2 = textView;
                    }
                }

                wordsList.addView(textView);
                textViewId++;
            }

            // Words found
            for (Word word : gridView.getWords()) {
                if (!word.found) continue;

                TextView textView = new TextView(this);
                textView.setTextSize(15);
                textView.setText(word.toString());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeftRightPx, paddingTopBottomPx, paddingLeftRightPx, paddingTopBottomPx);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textView.setTextColor(Color.argb(0xFF, 0x46, 0x46, 0x46));

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Same placement as above; if every word is found, the first found word takes id
                // 100 and starts both rows.
                if (textViewId == 100) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textView.setLayoutParams(params);
                    textView.setId(textViewId);
                    textView1 = textView;
                } else if (textViewId == 101) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.BELOW, 100);
                    textView.setLayoutParams(params);
                    textView.setId(textViewId);
                    textView2 = textView;
                } else {
                    if (textViewId % 2 == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.RIGHT_OF, textView1.getId());
                        textView.setLayoutParams(params);
                        textView.setId(textViewId);
                        textView1 = textView;
                    } else {
                        params.addRule(RelativeLayout.BELOW, textView1.getId());
                        params.addRule(RelativeLayout.RIGHT_OF, textView2.getId());
                        textView.setLayoutParams(params);
                        textView.setId(textViewId);
                        textView2 = textView;
                    }
                }

                wordsList.addView(textView);
                textViewId++;
            }
        }
    }

    /**
     * Saves the grid dump under "grid" only when the grid allows it; otherwise the key keeps
     * whatever it holds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (gridView.canBeSaved()) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("grid", gridView.getGridDump()).commit();
        }
    }

    @Override
    protected void onResume() {
        // Views and listeners are bound before startNewGame so the grid's callbacks reach this
        // activity, and a new game is requested on every resume.
        gridView = findViewById(R.id.grid);
        wordsList = findViewById(R.id.wordsList);

        gridView.setOnGridReadyListener(this.gridViewGridReadyListener);
        gridView.setOnWordFoundListener(this.gridViewWordFoundListener);

        startNewGame();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The completion popup's window would outlive the activity that shows it.
        if (completionPopup != null) completionPopup.dismiss();
        super.onDestroy();
    }

    /**
     * Shows the spinner and reveals the grid only when the grid accepts a new game; the grid-ready
     * listener hides the spinner later.
     */
    private void startNewGame() {
        if (gridView.startNewGame()) {
            progress.show();
            gridView.setVisibility(View.VISIBLE);
        }
    }
}

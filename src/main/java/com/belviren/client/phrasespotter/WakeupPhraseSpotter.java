/*
 * Decides when wake-phrase spotting runs and sets up the native engine it needs.
 * setListeningRequested, handleBatteryChange and onConfigChanged each update their piece of state
 * and then call adjustWordSpotting, which starts or stops a PhraseSpotterControl. Starting first
 * copies the model and grammar raw resources into a private directory, then calls Initialize, then
 * MakeReady. The static flags modelsOnFilesystem and modelsLoaded are shared by all instances, and
 * a language change clears them so the next start redoes both steps.
 */
package com.belviren.client.phrasespotter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WakeupPhraseSpotter
{
  public static final String CONFIG_CHANGED = "com.belviren.client.phrasespotter.CONFIG_CHANGED";
  /**
   * Fallbacks used by loadModelandGrammarNames when the matching string resource does not parse as
   * a float.
   */
  public static final float DEFAULT_PHRASESPOT_BEAM = 50.0F;
  public static final float DEFAULT_PHRASESPOT_ABSBEAM = 100.0F;
  public static final float DEFAULT_PHRASESPOT_SILGARBAGE = 0.0F;
  public static final float DEFAULT_PHRASESPOT_GARBAGE = 390.0F;
  public static final float DEFAULT_PHRASESPOT_PRIOR = -600.0F;
  public static final float DEFAULT_PHRASESPOT_DELAY = 100.0F;
  public static final int PHRASE_SPOT_DELAY_MINIMAL = 0;
  public static final int PHRASE_SPOT_DELAY_NORMAL = 500;
  public static final int PHRASE_SPOT_DELAY_SAFE = 500;
  /**
   * True once Initialize has succeeded. It is shared across instances and cleared by the
   * constructor and by onLanguageChanged.
   */
  private static boolean modelsLoaded = false;

  /**
   * Set once ensureModelsOnFilesystem has run; from then on it skips copying entirely.
   */
  private static boolean modelsOnFilesystem = false;
  private static String currentLanguage = "en-US";

  /**
   * listeningRequested is the caller's wish, and activelyListening is whether recording actually
   * started. currentlyPowered is the last plugged state seen by handleBatteryChange and stays
   * false until the first battery intent.
   */
  private boolean listeningRequested = false;
  private boolean activelyListening = false;
  private boolean currentlyPowered = false;
  private boolean keywordSpottingEnabled;
  private boolean onlyWhenCharging;
  private boolean settingsChanged = false;
  private PhraseSpotterControl phraseSpotterControl;
  private SensoryJNI sensoryJNI;
  private String acousticModelResName;
  private String acousticModelPathname;
  private String acousticModelFilename;
  private String searchGrammarResName;
  private String searchGrammarPathname;
  private String searchGrammarFilename;
  private Resources resources;
  private WakeupPhraseSpotterHandler wakeupPhraseSpotHandler;
  private static boolean doLogging = false;

  private float beam;
  private float prior;
  private float garbage;
  private float silGarbage;
  private float delay;
  private float absBeam;

  /**
   * Loads the native library and resets the shared model flags, so the first start after
   * construction copies and initializes the models again.
   */
  public WakeupPhraseSpotter(Resources res, WakeupPhraseSpotterHandler h)
  {
    this.resources = res;
    this.wakeupPhraseSpotHandler = h;

    SensoryJNI.init();

    this.sensoryJNI = new SensoryJNI();

    this.phraseSpotterControl = null;
    modelsLoaded = false;
    modelsOnFilesystem = false;

    this.keywordSpottingEnabled = Settings.getBoolean("car_word_spotter_enabled", true);

    this.onlyWhenCharging = Settings.getBoolean("car_word_spotter_when_charging_only", false);

    this.settingsChanged = false;

    currentLanguage = Settings.getLanguage();

    boolean debuggingEnabled = Settings.getBoolean("audiofilelog_enabled", false);

    setDebugLogging(debuggingEnabled);
  }

  public void init(Context ctx)
  {
    ensureModelsOnFilesystem(ctx);
  }

  public void destroy()
  {
  }

  /**
   * Only a different language clears the shared flags. A spotter that is already running is left
   * as it is.
   */
  public static void onLanguageChanged(String language)
  {
    if (!currentLanguage.equals(language)) {
      currentLanguage = language;

      modelsLoaded = false;
      modelsOnFilesystem = false;
    }
  }

  /**
   * Each file name is the resource name plus ".raw"; for example, resource "am" gives "am.raw".
   * Each tuning value falls back to its default when its string fails to parse.
   */
  private void loadModelandGrammarNames(Resources res) {
    this.acousticModelResName = res.getString(R.string.phrasespotter_ACOUSTIC_MODEL_RES_NAME);
    this.acousticModelFilename = (this.acousticModelResName + ".raw");

    this.searchGrammarResName = res.getString(R.string.phrasespotter_SEARCH_GRAMMAR_RES_NAME);
    this.searchGrammarFilename = (this.searchGrammarResName + ".raw");

    String s = res.getString(R.string.phrasespotter_PHRASESPOT_BEAM);
    this.beam = stringToFloat(s, DEFAULT_PHRASESPOT_BEAM);

    s = res.getString(R.string.phrasespotter_PHRASESPOT_ABSBEAM);
    this.absBeam = stringToFloat(s, DEFAULT_PHRASESPOT_ABSBEAM);

    s = res.getString(R.string.phrasespotter_PHRASESPOT_PRIOR);
    this.prior = stringToFloat(s, DEFAULT_PHRASESPOT_PRIOR);

    s = res.getString(R.string.phrasespotter_PHRASESPOT_GARBAGE);
    this.garbage = stringToFloat(s, DEFAULT_PHRASESPOT_GARBAGE);

    s = res.getString(R.string.phrasespotter_PHRASESPOT_SILGARBAGE);
    this.silGarbage = stringToFloat(s, DEFAULT_PHRASESPOT_SILGARBAGE);

    s = res.getString(R.string.phrasespotter_PHRASESPOT_DELAY);
    this.delay = stringToFloat(s, DEFAULT_PHRASESPOT_DELAY);
  }

  /**
   * Example: "390" gives 390.0, while "abc" raises NumberFormatException and altval is returned
   * unchanged.
   */
  private float stringToFloat(String s, float altval)
  {
    try {
      altval = Float.valueOf(s).floatValue();
    }
    catch (NumberFormatException localNumberFormatException) {
    }
    return altval;
  }

  protected void finalize() throws Throwable
  {
    this.phraseSpotterControl = null;

    super.finalize();
  }

  /**
   * Re-reads the enabled and charging-only settings, but not the language, then starts or stops
   * spotting to match.
   */
  public void onConfigChanged(Context ctx)
  {
    this.keywordSpottingEnabled = Settings.getBoolean("car_word_spotter_enabled", true);

    this.onlyWhenCharging = Settings.getBoolean("car_word_spotter_when_charging_only", false);

    adjustWordSpotting(ctx, stateAndSettingsAllowPhraseSpotting());
  }

  /**
   * An existing model file is never overwritten; only a file that was just created empty gets the
   * resource copied into it. The getters also record the absolute paths that Initialize later
   * receives.
   */
  public void ensureModelsOnFilesystem(Context context)
  {
    if (!modelsOnFilesystem) {
      Resources res = context.getResources();
      loadModelandGrammarNames(res);

      // getDir creates the directory if it is missing.
      File phrasespotterDir = context.getDir("phrasespotter", Context.MODE_PRIVATE);
      if (getAcousticModelFile(phrasespotterDir)) {
        int resID = res.getIdentifier(this.acousticModelResName, "raw", context.getPackageName());

        createModelFileFromResource(this.resources, resID, this.acousticModelPathname);
      }
      if (getSearchGrammarFile(phrasespotterDir)) {
        int resID = res.getIdentifier(this.searchGrammarResName, "raw", context.getPackageName());

        createModelFileFromResource(this.resources, resID, this.searchGrammarPathname);
      }
      modelsOnFilesystem = true;
    }
  }

  /**
   * Acts only on a change, so repeating the same request does not restart spotting.
   */
  public synchronized void setListeningRequested(boolean listen, Context ctx)
  {
    if (listen != this.listeningRequested) {
      this.listeningRequested = listen;
      adjustWordSpotting(ctx, stateAndSettingsAllowPhraseSpotting());
    }
  }

  public boolean isListening()
  {
    return this.activelyListening;
  }

  public void handleBatteryChange(Intent intent, Context ctx)
  {
    // The plugged extra is 0 on battery. A missing extra gives -1, and because -1 != 0 it counts
    // as powered.
    int plugged = intent.getIntExtra("plugged", -1);
    if (this.currentlyPowered != (plugged != 0)) {
      this.currentlyPowered = (plugged != 0);

      adjustWordSpotting(ctx, stateAndSettingsAllowPhraseSpotting());
    }
  }

  public static void setDebugLogging(boolean doLog)
  {
    doLogging = doLog;
  }

  /**
   * Returns true only when it has just created an empty file, which tells the caller to fill it.
   * If createNewFile throws, the pathname keeps its earlier value and the result is false.
   */
  private boolean getAcousticModelFile(File phrasespotterDir)
  {
    boolean acousticModelFileIsNew = false;
    try {
      File f = new File(phrasespotterDir, this.acousticModelFilename);
      if (!f.exists()) {
        f.createNewFile();
        acousticModelFileIsNew = true;
      }
      this.acousticModelPathname = f.getAbsolutePath();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return acousticModelFileIsNew;
  }

  private boolean getSearchGrammarFile(File phrasespotterDir) {
    boolean searchGrammarFileIsNew = false;
    try {
      File f = new File(phrasespotterDir, this.searchGrammarFilename);
      if (!f.exists()) {
        f.createNewFile();
        searchGrammarFileIsNew = true;
      }
      this.searchGrammarPathname = f.getAbsolutePath();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return searchGrammarFileIsNew;
  }

  /**
   * Copies the raw resource in 8192-byte blocks. fos is set to null after a normal close so that
   * the catch block does not close it twice.
   */
  private void createModelFileFromResource(Resources resources, int resId, String outputFileName)
  {
    InputStream is = resources.openRawResource(resId);
    FileOutputStream fos = null;

    try
    {
      byte[] buffer = new byte[8192];

      fos = new FileOutputStream(outputFileName);
      int n;
      while ((n = is.read(buffer)) != -1) {
        fos.write(buffer, 0, n);
      }
      fos.close();
      fos = null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
        fos = null;
      }
      // Deleting the partial copy lets a later run, once modelsOnFilesystem has been cleared,
      // create the file and copy it again.
      new File(outputFileName).delete();
    }
    finally
    {
      try {
        is.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Order matters: the files must exist before Initialize, Initialize must run before MakeReady,
   * and MakeReady must run before recording starts. If Initialize fails, nothing is recorded. If
   * startRecord fails, the control is dropped and the handler is not told.
   */
  private void startPhraseSpotting(Context ctx)
  {
    if (this.keywordSpottingEnabled)
    {
      ensureModelsOnFilesystem(ctx);

      ensureModelsLoaded();
      if (!modelsLoaded) {
        return;
      }

      this.sensoryJNI.MakeReady();

      this.phraseSpotterControl = new PhraseSpotterControl(this.sensoryJNI, this.wakeupPhraseSpotHandler);

      if (this.phraseSpotterControl.startRecord()) {
        this.activelyListening = true;
        this.wakeupPhraseSpotHandler.phraseSpottingStarted();
      } else {
        this.phraseSpotterControl = null;
      }
    }
  }

  /**
   * stopRecord only flags the worker, which releases the recorder later. phraseSpottingStopped is
   * sent only when a control existed, but activelyListening is cleared in every case.
   */
  private void stopPhraseSpotting()
  {
    if (this.phraseSpotterControl != null) {
      this.phraseSpotterControl.stopRecord();

      this.phraseSpotterControl = null;
      this.wakeupPhraseSpotHandler.phraseSpottingStopped();
    }
    this.activelyListening = false;
  }

  /**
   * Spotting is allowed only when it is enabled and either charging-only is off or the device is
   * powered. For example, enabled with charging-only on and on battery gives false.
   */
  private boolean stateAndSettingsAllowPhraseSpotting()
  {
    boolean allowPhraseSpotting = true;

    if (this.keywordSpottingEnabled) {
      if ((this.onlyWhenCharging) && (!this.currentlyPowered)) {
        allowPhraseSpotting = false;
      }

    }
    else
    {
      allowPhraseSpotting = false;
    }

    return allowPhraseSpotting;
  }

  /**
   * When listening is requested, it starts if spotting is allowed and not yet running, and stops
   * if spotting is disallowed and running. When no listening is requested, it always calls
   * stopPhraseSpotting.
   */
  private void adjustWordSpotting(Context ctx, boolean stateAndSettingsAllow)
  {
    if (this.listeningRequested)
    {
      if (stateAndSettingsAllow)
      {
        if (!this.activelyListening)
        {
          // startPhraseSpotting can leave activelyListening false if spotting is disabled,
          // Initialize fails or recording fails. A later call will then try again.
          startPhraseSpotting(ctx);
        }
      }
      else if (this.activelyListening)
      {
        stopPhraseSpotting();
      }
    }
    else
      stopPhraseSpotting();
  }

  /**
   * Picks the first sfs/<n> that does not exist, starting at the stored index, and stores n+1 for
   * next time. Example: with index 3, if sfs/3 exists and sfs/4 does not, it creates sfs/4 and
   * stores 5. It returns null when logging is off or sfs cannot be created.
   */
  private String getDebugSessionPathname()
  {
    String pathname = null;

    if (doLogging) {
      File root = Environment.getExternalStorageDirectory();
      int uniquifier = Settings.getInt("audiofilelog_index", 0);
      File debugSessionDirectory = new File(root, "sfs");

      debugSessionDirectory.mkdir();

      if (debugSessionDirectory.exists()) {
        while (true) {
          debugSessionDirectory = new File(root, "sfs/" + uniquifier);
          uniquifier++;
          if (!debugSessionDirectory.exists())
            break;
        }
        debugSessionDirectory.mkdir();

        Settings.setInt("audiofilelog_index", uniquifier);
        pathname = debugSessionDirectory.getAbsolutePath();
      }
    }

    return pathname;
  }

  private void ensureModelsLoaded()
  {
    if (!modelsLoaded) {
      String debugSessionPathname = getDebugSessionPathname();

      int doLoggingParam = 0;
      // Native logging is requested only when a debug directory path was actually obtained.
      if ((doLogging) && (debugSessionPathname != null)) {
        doLoggingParam = 1;
      }
      // A failed Initialize leaves the models unloaded, so the next start tries again.
      modelsLoaded = this.sensoryJNI.Initialize(this.acousticModelPathname, this.searchGrammarPathname, SensoryJNI.GRAMMAR_FORMALITY_DEFAULT, this.beam, this.absBeam, this.prior, this.garbage, this.silGarbage, this.delay, debugSessionPathname, doLoggingParam);
    }
  }
}

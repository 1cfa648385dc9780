/*
 * Android implementation of the engine's platform layer, built around the Context given to the
 * constructor. It creates the on-screen CanvasView and offscreen BitmapCanvas buffers, loads
 * textures from PackedResources, and makes fonts and file storage. It also shows a text-input
 * dialog on the UI thread and starts intents for URLs, sharing, mail and store pages. Errors go to
 * CrashReporter, and async work goes to MalomService. reportError reads the context from the
 * GraphicsEngine singleton and casts it to Activity, so the registered platform's context must be
 * an Activity when that path runs.
 */
package com.game.engine.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.PackedResources;
import com.a.ui.engine.TickLoop;
import com.ui.render.BannerModuleView;
import com.ui.render.CanvasAttachable;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Storage;
import com.ui.render.Surface;
import com.util.Callback;
import com.util.LogTag;
import com.util.Log2;

import hu.calneno.malom.MalomService;
import hu.calneno.crashreport.ClassRegistry;
import hu.calneno.crashreport.CrashReporter;

import java.io.InputStream;
import java.util.List;

public final class AndroidPlatform extends GraphicsEngine {
  private static final LogTag log = Log2.newTag(AndroidPlatform.class, -129728242);

  // ---------------------------------------------------------------------------------------------------------------
  // Deps

  final Context context;

  // ---------------------------------------------------------------------------------------------------------------
  // Public


  public AndroidPlatform(Context context, String platformName, String appVersion, int appVersionCode) {
    super(platformName, appVersion, appVersionCode);
    this.context = context;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Platform

  @Override
  public Object getPlatformContext() {
    // Returned as Object, so callers cast it back to Context, as logError and sendReport do here.
    return context;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // GUI

  @Override
  public RenderTarget createRenderer(TickLoop scene, CanvasAttachable renderer) {
    // Each call builds a new CanvasView. The TickLoop receives its touch input, and the
    // CanvasAttachable is handed the view on every draw.
    return new CanvasView(context, scene, renderer);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Loaders

  @Override
  public Surface loadTexture(String name) {
    Surface image;
    // A null result means the name is not in the packed resources. It is logged and null is
    // returned, so callers must handle a missing texture.
    byte[] bytes = PackedResources.getInstance().getResource(name);
    if (bytes == null) {
      Log2.log(log, "Unable to load image " + name);
      image = null;
    }
    else
      image = new BitmapImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    return image;
  }

  @Override
  public Font createFont(float size) {
    // A new FontStyle is made on each call, and the size is stored exactly as passed.
    return new FontStyle(Typeface.DEFAULT, size);
  }

  @Override
  public Font createBoldFont(float size) {
    return new FontStyle(Typeface.DEFAULT_BOLD, size);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Utilities

  @Override
  public Storage createStorage() {
    // Each call returns a new FileStorage over the app's private files, so separate instances see
    // the same data.
    return new FileStorage(context);
  }

  @Override
  public BannerModuleView createBuffer(int width, int height) {
    // Backed by a fresh ARGB_8888 bitmap of exactly this size.
    return new BitmapCanvas(width, height);
  }

  @Override
  public void showTextInput(String title, final String initialHint, final Callback listener) {
    // Posting to the main looper lets showTextInput be called from any thread; the dialog is built
    // and the listener called on the UI thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);

        final FrameLayout input = new FrameLayout(context);
        final EditText edit = new EditText(context);
        edit.setText(initialHint);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        input.addView(edit);
        ((FrameLayout.LayoutParams)edit.getLayoutParams()).setMargins(9, 9, 9, 9);

        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The source passed to the listener is this click listener, not the platform.
            // AlertDialog buttons dismiss the dialog by default, so no explicit dismiss is needed.
            listener.call(this, edit.getText().toString());
          }});

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancel closes the dialog without calling the listener, so the caller gets no
            // callback at all.
            dialog.cancel();
          }});

        final AlertDialog dialog = alert.show();

        // show keyboard on text field automatically
        edit.postDelayed(new Runnable() {
          @Override
          public void run() {
            edit.requestFocus();
            edit.requestFocusFromTouch();

            InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(edit, 0);

            edit.setSelection(edit.getText().length());
          }}, 333);

        // submit on enter
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE submits. Other actions return false, so the default handling
            // still runs.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              listener.call(this, edit.getText().toString());
              dialog.dismiss();
              handled = true;
            }
            return handled;
          }});
    }});
  }

  @Override
  public InputStream openResource() {
    InputStream input = null;
    try {

      // The raw resource named "res" is found by name at runtime. If it is missing, getIdentifier
      // returns 0, openRawResource throws NotFoundException, and the method returns null.
      int id = context.getResources().getIdentifier(
        "res", "raw", context.getPackageName());

      input = context.getResources().openRawResource(id);

    } catch (Resources.NotFoundException e) {
       e.printStackTrace();
    }
    return input;
  }

  @Override
  public void openUrl(String url) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override
  public void shareText(String subject, String hint, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);

    // Installed activities that accept a plain-text send are searched. The first one whose
    // lowercased package name starts with the prefix becomes the explicit target.
    List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
    boolean found = false;
    for (ResolveInfo app : apps)
      if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
        intent.setPackage(app.activityInfo.packageName);
        found = true;
        break;
      }

    // fall back to the facebook website
    if (!found) {
      // With no matching app, the text is placed as the u parameter of the sharer URL and opened
      // with ACTION_VIEW instead of a send.
      String url = "https://www.facebook.com/sharer/sharer.php?u=" + text;
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    context.startActivity(intent);
  }

  @Override
  public void sendMail(String hint, String address, String subject, String body) {
    // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser is titled
    // with hint.
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // Address, subject and body each go through Uri.encode.
    intent.setData(Uri.parse("mailto:" + Uri.encode(address) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
    context.startActivity(Intent.createChooser(intent, hint));
  }

  @Override
  public void openStorePage(String packageName) {
    try {
      // The market scheme needs a store app. If none is installed, ActivityNotFoundException is
      // thrown and the web page is opened instead.
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + packageName)));
    }
    catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  @Override
  public void openPublisherPage(String name) {
    try {
      // Same fallback as openStorePage, but for a publisher search.
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://search?q=pub:" + name)));
    }
    catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://play.google.com/store/search?q=pub:" + name)));
    }
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Crashes/debug

  @Override
  public void logError(Object src, String text, Throwable ex) {
    Context context = (Context)getPlatformContext();
    // Example: src is a Class and text is "load failed". The queued message becomes
    // "<describe(src)> [<registry label>]: load failed", with version set to "<version> <build>".
    String version = getVersion() + " " + getBuildNumber();
    String info = Log2.describe(src);
    if (src instanceof Class)
      info += " [" + ClassRegistry.labelFor(((Class<?>)src).getName()) + "]";
    CrashReporter.getInstance().queueReport(context, info + ": " + text, ex, version);
  }

  @Override
  public void sendReport(String text) {
    Context context = (Context)getPlatformContext();
    // Only the text is queued, with no throwable and no version.
    CrashReporter.getInstance().queueReport(context, text, null, null);
  }

  @Override
  public void reportError(final Throwable ex, final Class cls, final String key) {
    // get current activity
    final Context context = (Context)GraphicsEngine.getInstance().getPlatformContext();

    // build the report text
    String version = getVersion() + " " + getBuildNumber();
    // The report is only built here, not queued; its text travels to cls through the intent extra
    // under key.
    String info = CrashReporter.getInstance().buildReport(context, "uncaughtException", ex, version);

    // start activity to send report
    final Intent intent = new Intent(context, cls);
    // NEW_TASK lets the report activity run in its own task, because this process is killed right
    // after the start request.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(key, info);

    final Activity activity = (Activity)context;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // start activity
        activity.startActivity(intent);

        // kill current process
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);
      }});
  }

  @Override
  public void runAsync(Runnable callback) {
    // Threading and ordering of the callback are whatever MalomService.enqueue provides.
    MalomService.enqueue(callback);
  }
}

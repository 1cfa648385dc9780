/*
 * Builds the banner strip for an activity: a thin divider bar on top, then the view of an ad
 * provider chosen from a "name|data" string kept in Prefs. createProvider caches its choice in
 * currentProvider and starts a BannerFetcher run each time it chooses anew; onPause clears the
 * cache, so the config that fetch saves is used by the next buildView. When the chosen provider is
 * not the in-house one, the in-house banner is shown in its place until the provider calls
 * onBannerUpdated. The activity saved by buildView is later used by the dialog and store helpers.
 */
package com.ui.banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.banner.AdMobBanner;
import com.ads.banner.WobBanner;
import com.ads.banner.MillennialBanner;
import com.ads.banner.StartAppBanner;
import com.a.ui.engine.GraphicsEngine;
import com.game.ui.Prefs;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

public final
class
BannerController
implements View.OnClickListener, BannerListener
{
  private static final
  LogTag LOG = Log2.newTag( BannerController.class, -1338888511 );



  static final
  String emptyUrl = null;

  /**
   * Sent to the server by BannerFetcher, joined with "|"; these are also the names createProvider
   * matches.
   */
  private static final
  String[] PROVIDERS =
  {
    "admob", "inhouse", "millenial", "startapp"
  };

  /**
   * One in-house provider lives as long as the controller and serves both as a chosen provider and
   * as the fallback shown in place of the others.
   */
  private final
  WobBanner inhouseProvider = new WobBanner( this );

  /**
   * Null until createProvider runs and again after each onPause.
   */
  private
  BannerProvider currentProvider;

  private
  Dialog dialog;

  private
  View fallbackView;

  private
  View bannerView;

  private
  Activity activity;

  /**
   * Returns the cached provider or picks one from the Prefs config, falling back to admob when the
   * config is blank, has one field or names an unknown provider.
   */
  private
  BannerProvider
  createProvider()
  {
    if( currentProvider == null )
    {
      String data = Prefs.getInstance().getInhouseBanner();

      if( StringUtil.isBlank( data ))
      {
        data = "admob|ca-app-pub-0000000000000000/0000000000";
      }

      // Only the first two fields are used, e.g. "inhouse|b1,x" gives name "inhouse" and data
      // "b1,x".
      String[] s = StringUtil.split( data, "|", true );

      String name, providerData;

      if( s.length > 1 )
      {
        name = s[ 0 ];
        providerData = s[ 1 ];
      }
      else
      {
        Log2.warn( LOG, "invalid data length: " + s.length );
        providerData = "ca-app-pub-0000000000000000/0000000000";
        name = "admob";
      }

      // startFetch is ignored while an earlier fetch thread is still running.
      BannerFetcher.getInstance().startFetch( PROVIDERS, name );

      if( name.equals( "admob" ))
      {
        currentProvider = new AdMobBanner( this, providerData );
      }
      else if( name.equals( "millenial" ))
      {
        // Without Google Play no provider is set, so currentProvider stays null and the next call
        // chooses again.
        if( MillennialBanner.isGooglePlayAvailable() )
          currentProvider = new MillennialBanner( this, providerData );
      }
      else if( name.equals( "startapp" ))
      {
        currentProvider = new StartAppBanner( this, providerData );
      }
      else if( name.equals( "inhouse" ))
      {
        inhouseProvider.saveLink( providerData );
        currentProvider = inhouseProvider;
      }
      else
      {
        Log2.warn( LOG, "Unknown banner provider -> fallback to default" );
        currentProvider = new AdMobBanner( this, "ca-app-pub-0000000000000000/0000000000" );
      }
    }

    return currentProvider;
  }

  public
  View
  buildView(final Activity activity)
  {
    this.activity = activity;

    // Must come before createProvider, which may start the fetch thread that reads these values.
    BannerFetcher.getInstance().setPackageInfo(activity.getPackageName(), GraphicsEngine.getInstance().getVersion());

    LinearLayout outer = new LinearLayout(activity);
    outer.setOrientation(LinearLayout.VERTICAL);
    outer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    outer.setGravity(Gravity.CENTER);
    // The divider bar goes first so the banner sits below it.
    outer.addView(createRemoveAdsBar());

    boolean inhouse = createProvider() == inhouseProvider;
    // The second createProvider call returns the provider cached by the first.
    bannerView = createProvider().createView(activity);
    outer.addView(bannerView);

    if (inhouse)
    {
      // The in-house view is already showing, so there is nothing to hide or swap.
      fallbackView = bannerView;
    }
    else
    {
      // the in-house banner is shown until the provider's banner arrives
      bannerView.setVisibility(View.GONE);
      fallbackView = inhouseProvider.createView(activity);
      outer.addView(fallbackView);
    }

    return outer;
  }

  /**
   * Uses the activity field, so buildView must set it first.
   */
  private
  View
  createRemoveAdsBar(  )
  {
    LinearLayout v = new LinearLayout( activity );
    v.setOrientation( LinearLayout.VERTICAL );
    v.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT ) );

    // A full-width grey line one pixel high.
    View v1 = new View( activity );
    v1.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1 ) );
    v1.setBackgroundColor( 0xFF888888 );
    v.addView( v1 );

    if(emptyUrl != null)
    {
      TextView tv = new TextView( activity );
      tv.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
      tv.setText( "Tap here to remove ads" );
      tv.setTextSize( 9.99f );
      tv.setTextColor( 0xFF888888 );
      tv.setBackgroundColor( 0xFFFF0000 );
      tv.setGravity( Gravity.CENTER );
      v.addView( tv );

      View v2 = new View( activity );
      v2.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1 ) );
      v2.setBackgroundColor( 0xFF888888 );
      v.addView( v2 );

      v.setOnClickListener(this);
    }

    return v;
  }

  @Override
  public
  void
  onClick(View v)
  {
    showRemoveAdsDialog( activity );
  }

  /**
   * Builds on the activity saved by buildView, not on the parameter, and keeps the dialog in the
   * dialog field.
   */
  public
  void
  showRemoveAdsDialog( final Context activity )
  {
    AlertDialog.Builder builder = new AlertDialog.Builder( this.activity );

    builder.setTitle( "Remove ads" );
    builder.setMessage( "Please buy full version to remove ads!" );

    // Shared by back-press cancelling and the Cancel button, so both only dismiss.
    final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener()
    {
      @Override
      public
      void
      onCancel( final android.content.DialogInterface dialog )
      {
        dialog.dismiss();
      }
    };

    builder.setCancelable( true );
    builder.setOnCancelListener( cancel );
    builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public
      void
      onClick( final android.content.DialogInterface dialog, final int which )
      {
        cancel.onCancel( dialog );
      }
    } );

    builder.setPositiveButton( "Buy", new DialogInterface.OnClickListener()
    {
      @Override
      public
      void
      onClick( final android.content.DialogInterface dialog, final int which )
      {
        dialog.dismiss();
        openStore( emptyUrl );
      }
    } );

    this.dialog = builder.create();
    this.dialog.show();
  }

  private
  void
  openStore( final String packageName )
  {
    try
    {
      openUrl( "market://details?id=" + packageName );
    }
    catch ( ActivityNotFoundException e )
    {
      openUrl( "http://play.google.com/store/apps/details?id=" + packageName );
    }
  }

  private
  void
  openUrl( final String sUrl )
  {
    activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( sUrl ) ) );
  }

  /**
   * Does nothing until buildView has created the banner. After a pause, it waits for the next
   * buildView, which recreates the provider and its view from the current config.
   */
  public
  void
  onResume( Activity activity )
  {
    if(( bannerView != null ) && ( currentProvider != null ))
    {
      currentProvider.onResume( activity );
    }
  }

  /**
   * If nothing is cached, createProvider chooses a provider here and so may also start a fetch.
   */
  public
  void
  onPause( Activity activity )
  {
    createProvider().onPause( activity );
    // The next buildView then picks up any config the fetcher saved in the meantime.
    currentProvider = null;
  }

  /**
   * Called by a provider once its banner is ready; for the in-house provider its view is already
   * visible, so nothing changes.
   */
  @Override
  public
  void
  onBannerUpdated()
  {
    boolean inhouse = createProvider() == inhouseProvider;

    if( !inhouse )
    {
      fallbackView.setVisibility( View.GONE );
      bannerView.setVisibility( View.VISIBLE );
    }
  }
}

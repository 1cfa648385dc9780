/*
 * Holds one shared push object that keeps the application context and the registration id, and
 * turns the game's waiting counts into a launcher badge and, when asked, a notification. register
 * has to run before schedule, because schedule hands the stored context to BadgeUtil and to
 * showNotification. The static showNotification reads the channel, title and message back from the
 * same instance through getInstance. The text comes from Strings, and every notification uses id
 * 1, so a new one replaces the one still showing.
 */
package com.gamekit.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.game.ui.Strings;
import com.ui.render.PushModule;
import com.util.BadgeUtil;
import com.util.Log2;
import com.util.LogTag;

import java.text.DateFormat;
import java.util.Date;

/**
 * The push module: keeps the push registration id, sets the launcher badge and tells of a turn
 * in a notification while the app is not in front.
 */
public final
class
PushService
extends PushModule
{
  private static final
  LogTag LOG = Log2.newTag( PushService.class, -725809637 );

  /**
   * The single shared instance; the constructor is private.
   */
  private static final
  PushService INSTANCE = new PushService();

  public static final
  PushService getInstance()
  {
    return INSTANCE;
  }



  /**
   * The application context, kept by register for the badge and the notification.
   */
  private
  Context context;

  /**
   * The registration id the push service reported for this device.
   */
  private
  String regId;

  private
  PushService(  )
  {
  }

  public
  void
  register( final Context context )
  {
    // Keeps the application context rather than the caller's, so an Activity passed in is not held
    // past its life; the badge and the notification need only this context.
    this.context = context.getApplicationContext();
  }

  public
  void
  onRegIdReceived( final String regId )
  {
    // Replaces any earlier id; the log line below leaves the id itself out.
    this.regId = regId;
    Log2.log( LOG, "registration id received" );
  }

  /**
   * Posts the turn notification when show is set, that is while the app is not in front.
   */
  public static
  void
  showNotification( final Context context, final boolean show )
  {
    if( show )
    {
      final PushService push = getInstance();
      final NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
      final Notification.Builder builder;
      // Channels exist from API 26 on, and there the channel must be created before a builder
      // names it; creating it again with the same id on each call keeps one channel, named by the
      // title.
      if( Build.VERSION.SDK_INT >= 26 )
      {
        manager.createNotificationChannel( new NotificationChannel( push.getChannel(), push.getTitle(), NotificationManager.IMPORTANCE_DEFAULT ) );
        builder = new Notification.Builder( context, push.getChannel() );
      }
      else
      {
        builder = new Notification.Builder( context );
      }

      // A tap opens the app's own launch activity; request code 0 with FLAG_IMMUTABLE gives a
      // PendingIntent that cannot be altered, and setAutoCancel removes the notification once it
      // is tapped.
      final Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
      builder.setSmallIcon( android.R.drawable.stat_notify_chat )
             .setContentTitle( push.getTitle() )
             .setContentText( push.getMessage() )
             .setAutoCancel( true )
             .setContentIntent( PendingIntent.getActivity( context, 0, launch, PendingIntent.FLAG_IMMUTABLE ) );
      // The id is 1 on every call, so a later turn replaces the notification already shown instead
      // of adding another.
      manager.notify( 1, builder.build() );
    }
  }

  /**
   * Sets the launcher badge to the online games waiting plus the resumable offline game; blink
   * (the app is not in front) posts the notification as well.
   */
  @Override
  public
  void
  schedule( final int online, final int offline, final boolean forceUpdate, final boolean blink )
  {
    // The badge counts both kinds together: 2 online games waiting and 1 resumable offline game
    // give 3, and 0 and 0 give 0.
    BadgeUtil.setCount( context, online + offline );
    // blink is passed through as show, so the notification is posted only when blink is true,
    // while the badge above is set either way.
    showNotification( context, blink );
  }

  @Override
  public
  String
  formatTime( final long timestamp )
  {
    // Formats milliseconds since the epoch in the default locale's short time style.
    return DateFormat.getTimeInstance( DateFormat.SHORT ).format( new Date( timestamp ) );
  }

  @Override
  public
  String
  getMessage()
  {
    return Strings.getString( 78 );
  }

  @Override
  public
  String
  getTitle()
  {
    return Strings.getString( Strings.Malom );
  }

  @Override
  public
  String
  getChannel()
  {
    // The same string serves as the channel id in showNotification, so changing it makes a
    // separate channel on API 26 and up.
    return "push";
  }
}

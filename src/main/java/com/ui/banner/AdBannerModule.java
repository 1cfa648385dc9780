package com.ui.banner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ui.render.BannerModule;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

public final
class
AdBannerModule
extends BannerModule
{
  private static final
  LogTag LOG = Log2.newTag( AdBannerModule.class, 1107743992 );

  /**
   * The single shared instance; the constructor is private.
   */
  private static final
  AdBannerModule INSTANCE = new AdBannerModule();

  public static final
  AdBannerModule getInstance()
  {
    return INSTANCE;
  }



  /**
   * Holds the provider and view state across every call on this module.
   */
  private final
  BannerController controller = new BannerController();

  /**
   * The strip last built by getView, which measureOnUiThread measures.
   */
  private
  View view;

  private
  AdBannerModule(  )
  {
  }

  public
  void
  onResume( Activity activity )
  {
    controller.onResume( activity );
  }

  public
  void
  onPause( Activity activity )
  {
    controller.onPause( activity );
  }

  public
  View
  getView( final Activity activity )
  {
    return view = controller.buildView( activity );
  }

  /**
   * Returns the banner's measured height in pixels. Off the UI thread, it checks every 99 ms for
   * up to 3333 ms.
   */
  public
  int
  measureHeight( final Activity activity )
  {
    final int result;

    // off the UI thread: measure there and wait for the result, falling back to 76 on timeout
    if( !LayoutUtil.isOnThread( Looper.getMainLooper().getThread() ))
    {
      final long timeout = System.currentTimeMillis() + 3333;
      // An array, so the Runnable can write the result. MIN_VALUE means not yet measured, since a
      // measured height is never negative.
      final int[] buf = new int[]{ Integer.MIN_VALUE };

      activity.runOnUiThread( new Runnable()
      {
        @Override
        public void
        run()
        {
          buf[ 0 ] = measureOnUiThread( activity );
        }
      } );

      while(( buf[ 0 ] == Integer.MIN_VALUE ) && ( System.currentTimeMillis() < timeout ))
      {
        LayoutUtil.sleepMillis( 99 );
      }

      result = buf[ 0 ] == Integer.MIN_VALUE ? 76 : buf[ 0 ];
    }
    else
    {
      result = measureOnUiThread( activity );
    }

    return result;
  }

  /**
   * Measures the strip already built, building one through getView only when there is none yet. It
   * is measured UNSPECIFIED, so the height is the view's own.
   */
  final
  int
  measureOnUiThread( final Activity activity )
  {
    View v = view != null ? view : getView( activity );
    v.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );

    return v.getMeasuredHeight();
  }
}

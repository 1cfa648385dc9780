/*
 * Posts the app's package name, SDK version, provider list and chosen provider name to a banner
 * server on a background thread, and saves the reply in Prefs as the in-house banner config.
 * Requests and replies pass through MessageCodec and are sent with RemoteConfig. A reply naming
 * "inhouse" also downloads that banner's bytes once and caches them in Prefs under the banner id.
 * Only one worker runs at a time.
 */
package com.ui.banner;

import hu.calneno.crashreport.SettingsStore;
import com.ui.widget.codec.MessageCodec;
import com.game.ui.Prefs;
import com.ui.net.RemoteConfig;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

public final
class
BannerFetcher
implements Runnable
{
  private static final
  LogTag LOG = Log2.newTag( BannerFetcher.class, 1107433376 );

  private static final
  BannerFetcher INSTANCE = new BannerFetcher();

  protected static final
  BannerFetcher
  getInstance()
  {
    return INSTANCE;
  }



  /**
   * The server address is read from this store under the key "SERVER".
   */
  private final
  SettingsStore settings = new SettingsStore( "RoZbJ+LzzAGIzSnlxi7X0a9VQMrrH/a8qfKhQncRbmdJdOiPlw6LKATCvEMoUpoOx5cm0m1XzdtQbz4umwf7f6r2rhxSjvvCQ1BH1WK/bb79J9qFc67b9yOXPQXTaZ6SyNDurVKuopT4eprmQOJSkH7iqTPqOmTVg52bucNNxpBarOLQVKWwkw0ggfl1JBt2Iz+0KP1DGRxL/dsISKz6V+ZBSUXZyHO4s0R7voHb4r1pQij5Rk3vPTPlQ7tyApNqlIIFh71MKeGBcCLbbgWlD+y0Qb7zhLbUFASFUjbCrwtRuQLrOzyPjaUXuse9OXxCdUYYK12lvqIYpVeM6sgI" );

  private
  String packageName   = "";

  private
  String sdkVersion    = "";

  /**
   * Holds the provider name that createProvider passes in.
   */
  private
  String appId;

  private
  String[] providerIds;

  /**
   * Non-null while a fetch runs; cleared in run's finally block so a later startFetch can start
   * another.
   */
  private
  Thread worker;

  private
  BannerFetcher()
  {
  }

  private
  String
  getServerUrl()
  {
    return settings.getValue( "SERVER" );
  }

  private
  String
  getBannerUrl()
  {
    // The servlet name is appended directly, with no separator added.
    return getServerUrl() + "BannerServlet";
  }

  protected
  void
  setPackageInfo( final String packageName, final String sdkVersion )
  {
    this.packageName = packageName;
    this.sdkVersion = sdkVersion;
  }

  /**
   * Fields are set before start, so the new thread sees them.
   */
  protected
  void
  startFetch( final String[] providerIds, final String appId )
  {
    if( worker == null )
    {
      worker = new Thread( this );
      this.providerIds = providerIds;
      this.appId = appId;
      worker.start();
    }
  }

  @Override
  public
  void
  run()
  {
    try
    {
      String inhouseBanner = fetchBannerData();

      // A null or blank reply leaves the saved config as it was.
      if( !StringUtil.isBlank( inhouseBanner ))
      {
        Prefs.getInstance().setInhouseBanner( inhouseBanner );
      }
    }
    catch ( Exception e )
    {
      Log2.error( LOG, "loadNextBanner failed", e );
    }
    finally
    {
      worker = null;
    }
  }

  private
  String
  fetchBannerData()
  {
    String result = null;

    try
    {
      // Packing "p", "1", {"admob","inhouse"} and "admob" gives "p\n1\nadmob|inhouse\nadmob".
      StringBuffer sb = new StringBuffer();
      sb.append( packageName ).append( "\n" );
      sb.append( sdkVersion ).append( "\n" );

      for( int i = 0; i < providerIds.length; i++ )
      {
        sb.append( providerIds[ i ] );

        if( i < providerIds.length - 1 )
          sb.append( "|" );
      }

      sb.append( "\n" ).append( appId );

      byte[] response = exchange( getBannerUrl(), sb.toString().getBytes() );

      if( response != null )
      {
        result = new String( response );
        String[] info = StringUtil.split( result, "|", true );

        if( info[ 0 ].equals( "inhouse" ))
        {
          // download it
          String bannerId = StringUtil.split( info[ 1 ], ",", true )[ 0 ];

          // The banner id is the first comma field of the data, e.g. "inhouse|b1,x" gives "b1"; it
          // is fetched only when not yet cached.
          if( Prefs.getInstance().getBytes( bannerId ) == null )
          {
            byte[] data = RemoteConfig.getInstance().getBytes( getServerUrl() + bannerId );

            if( data == null )
            {
              Log2.warn( LOG, "failed to download inhouse banner: " + bannerId );
            }
            else
            {
              Prefs.getInstance().setBytes( bannerId, data );
            }
          }
        }
      }
    }
    catch ( Exception e )
    {
      // Once the reply is decoded, a later failure still returns it, so run saves it.
      Log2.error( LOG, "getBannerData failed", e );
    }

    return result;
  }

  /**
   * Encodes, posts and decodes; a null or empty reply gives null.
   */
  private
  byte[]
  exchange( final String url, final byte[] buf )
  {
    byte[] result, sent = MessageCodec.getInstance().encode( buf );

    byte[] received = RemoteConfig.getInstance().postBytes( url, sent );

    if(( received == null ) || ( received.length == 0 ))
    {
      result = null;
      Log2.warn( LOG, "connection error" );
    }
    else
    {
      result = MessageCodec.getInstance().decode( received );
    }

    return result;
  }
}

/*
 * One shared object passes every GET and POST to the AssetLoader given to setProvider and returns
 * the raw reply bytes. setProvider has to run before the first request, because getBytes and
 * postBytes call the provider directly with no check of their own.
 */
package com.ui.net;

import com.ui.render.AssetLoader;

/**
 * The app's one way to the network; the platform sets the provider that does the transfers.
 */
public final
class
RemoteConfig
{
  private static final
  RemoteConfig INSTANCE = new RemoteConfig();

  public static final
  RemoteConfig
  getInstance()
  {
    return INSTANCE;
  }



  private
  AssetLoader provider;

  private
  RemoteConfig()
  {
  }

  public
  void
  setProvider( final AssetLoader provider )
  {
    this.provider = provider;
  }

  /**
   * GETs the url; null when nothing came back.
   */
  public
  byte[]
  getBytes( final String url )
  {
    return provider.loadBytes( url );
  }

  /**
   * POSTs data to the url and returns the reply; null when nothing came back.
   */
  public
  byte[]
  postBytes( final String url, final byte[] data )
  {
    return provider.postBytes( url, data );
  }
}

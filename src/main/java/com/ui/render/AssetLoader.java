/*
 * Loads bytes from a path and posts bytes to a URL.
 */
package com.ui.render;

public
interface
AssetLoader
{
  byte[]
  loadBytes     ( final String path );

  byte[]
  postBytes     ( final String url, final byte[] data );
}

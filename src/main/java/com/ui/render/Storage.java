/*
 * Byte arrays stored by string key, with put, get, remove and contains.
 */
package com.ui.render;

public
interface Storage
{
  void
  put( final String key, final byte[] data );

  byte[]
  get( final String key );

  void
  remove( final String key );

  boolean
  contains( final String key );
}

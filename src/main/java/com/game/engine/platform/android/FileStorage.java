/*
 * Storage backed by the app's private files through Context file APIs, with each key used directly
 * as a file name. get reads a whole file or returns null if it is absent. put overwrites the file
 * in MODE_PRIVATE, remove deletes it, and contains scans the file list.
 */
package com.game.engine.platform.android;

import android.content.Context;

import com.ui.render.Storage;
import com.util.LogTag;
import com.util.Log2;
import com.util.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage implements Storage {
  private static final LogTag log = Log2.newTag(FileStorage.class, -724097886);

  // ---------------------------------------------------------------------------------------------------------------
  // Deps

  private Context context;


  public FileStorage(Context context) {
    this.context = context;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Operations

  @Override
  public byte[] get(String key) {
    byte[] bytes = null;
    FileInputStream fis = null;
    try {
      fis = context.openFileInput(key);
    } catch (FileNotFoundException e) {
      // A missing file yields null, which is distinct from an existing empty file.
      return bytes;
    }
    // The whole stream is read through StreamUtil before closing; a close failure is only printed.
    bytes = StreamUtil.getInstance().readAll(fis);
    try {
      fis.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bytes;
  }

  @Override
  public void put(String key, byte[] bytes) {
    FileOutputStream fos = null;
    try {
      // MODE_PRIVATE truncates and replaces any existing content rather than appending.
      fos = context.openFileOutput(key, Context.MODE_PRIVATE);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // If opening fails, nothing is written and the caller is not told.
      return;
    }
    try {
      fos.write(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void remove(String key) {
    // The result is ignored, so removing a missing key is a no-op.
    context.deleteFile(key);
  }

  @Override
  public boolean contains(String key) {
    boolean contains = false;
    // Linear scan with an exact, case-sensitive match against every private file name.
    String[] files = context.fileList();
    for (int i = 0; i < files.length; i++)
      if (key.equals(files[i])) {
        contains = true;
        break;
      }
    return contains;
  }
}

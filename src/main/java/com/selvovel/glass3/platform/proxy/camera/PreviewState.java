/*
 * Mutable preview width, height and format, plus a flag marking a camera connect in progress.
 */
package com.selvovel.glass3.platform.proxy.camera;

class PreviewState {
  public boolean connecting;
  public int width;
  public int height;
  public int format;

  public PreviewState(int width, int height, int format) {
    this.width = width;
    this.height = height;
    this.format = format;
  }
}

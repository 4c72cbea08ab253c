/*
 * Viewer kinds, whose ordinals run 0, 1, 2 in declaration order.
 */
package net.calmera.bookend.sdk;

public enum ViewerType
{
  ADOBE_READER,  EPUB_VIEWER,  BOOKEND_PDF_VIEWER;
}

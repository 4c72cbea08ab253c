/*
 * Integer viewer codes; EPUB_VIEWER and ADOBE_READER both equal 0.
 */
package net.calmera.bookend.sdk;

public class ViewerTypeValue
{
  public static final int ADOBE_READER = 0;
  public static final int BOOKEND_PDF_VIEWER = 1;
  public static final int EPUB_VIEWER = 0;
}

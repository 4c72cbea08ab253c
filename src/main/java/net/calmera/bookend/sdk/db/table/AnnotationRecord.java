/*
 * A mutable holder for one annotation row, keyed by download_id, with the annotation payload in
 * data, an updated flag and a last_modify string; AnnotationTable builds these from cursor rows
 * and turns them back into ContentValues for writing.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * アノテーション情報を扱うレコード
 *
 */
public class AnnotationRecord
{
  private String download_id = null;
  private String data = null;
  /**
   * Boxed so it can be null; AnnotationTable then leaves the updated column out of the values it
   * writes.
   */
  private Boolean updated = null;
  private String last_modify = null;


  public AnnotationRecord(String download_id, String data, boolean updated, String last_modify)
  {
    this.download_id = download_id;
    this.data = data;
    this.updated = updated;
    this.last_modify = last_modify;
  }

  public AnnotationRecord()
  {

  }

  public String getDownload_id()
  {
    return download_id;
  }

  public void setDownload_id(String download_id)
  {
    this.download_id = download_id;
  }

  public String getData()
  {
    return data;
  }

  public void setData(String data)
  {
    this.data = data;
  }

  public Boolean getUpdated()
  {
    return updated;
  }

  public void setUpdated(Boolean updated)
  {
    this.updated = updated;
  }

  public String getLast_modify()
  {
    return last_modify;
  }

  public void setLast_modify(String last_modify)
  {
    this.last_modify = last_modify;
  }
}

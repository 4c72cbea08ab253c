/*
 * Plain holder for one row of the label table, filled by LabelTable from a cursor and turned back
 * into column values when writing; its getters and setters only read and assign fields.
 */
package net.calmera.bookend.sdk.db.table;

public class LabelRecord {

    private String label_id;
    private String name;
    /**
     * Boxed so it can be null, and LabelTable's filtered select treats a NULL stored flag as not
     * deleted.
     */
    private Boolean delete_flag;
    private String last_modify;

    public LabelRecord(){}

    public LabelRecord(String label_id, String name, Boolean delete_flag, String last_modify){
        this.label_id = label_id;
        this.name = name;
        this.delete_flag = delete_flag;
        this.last_modify = last_modify;
    }

    public String getLabelID(){
        return label_id;
    }
    public void setLabelID(String labelID){
        this.label_id = labelID;
    }

    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public Boolean getDeleteFlag(){
        return delete_flag;
    }
    public void setDeleteFlag(Boolean deleteFlag){
        this.delete_flag = deleteFlag;
    }

    public String getLastModify(){
        return last_modify;
    }
    public void setLastModify(String lastModify){
        this.last_modify = lastModify;
    }
}
